/*
 * No-op base for network callbacks: subclasses override only the hooks they need. By default an
 * error is only printed as a stack trace.
 */
package com.caldalix.qinliangmall.ui.base;

import org.xutils.common.Callback;

public class CallBack<T> implements Callback.CommonCallback<T> {
    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        ex.printStackTrace();
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
