// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): engine creation callback.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
