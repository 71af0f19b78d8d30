/*
 * Holds, for one file being streamed, its name, the output stream writing its bytes, and an
 * integer status code.
 */
package com.iflytek.ggread.download;

import java.io.FileOutputStream;

/**
 * Stores information about a file being streamed
 */
public class DownloadFileInfo {
    
    String mFileName;
    
    FileOutputStream mStream;
    
    int mStatus;
    
    public DownloadFileInfo(String fileName, FileOutputStream stream, int status) {
        this.mFileName = fileName;
        this.mStream = stream;
        this.mStatus = status;
    }
}
