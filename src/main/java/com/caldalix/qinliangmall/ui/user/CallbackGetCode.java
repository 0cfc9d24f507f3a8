/*
 * Callback carrying a single success flag for a verification-code request.
 */
package com.caldalix.qinliangmall.ui.user;

public interface CallbackGetCode {
    void onSuccess(boolean isSuccess);
}
