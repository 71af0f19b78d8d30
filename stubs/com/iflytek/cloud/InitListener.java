// Stand-in for the vendor speech SDK's InitListener: told the result of creating a synthesizer
// (0 on success).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
