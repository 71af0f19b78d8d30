/*
 * Callbacks for a catalog download: start, success with path, error code.
 */
package com.iflytek.business.content.download;

public interface ICatalogDownloadListener {
    void onSuccess(String path);

    void onError(int error);

    void onStart();
}
