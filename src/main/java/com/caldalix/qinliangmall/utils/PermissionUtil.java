/*
 * Asks for storage read, storage write and camera permissions together through RxPermissions and
 * forwards the combined result to an optional callback.
 */
package com.caldalix.qinliangmall.utils;

import android.Manifest;

import com.caldalix.qinliangmall.ui.base.CallbackPermission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionUtil {
    public static void readFile(RxPermissions rxPermissions, final CallbackPermission callbackPermission) {
        rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                        }
                        // A null callback simply drops the result.
                        if (callbackPermission != null) {
                            callbackPermission.onAgree(aBoolean);
                        }
                    }
                });
    }
}
