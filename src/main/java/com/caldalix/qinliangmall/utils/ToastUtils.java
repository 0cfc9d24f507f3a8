/*
 * Toast helpers: plain short toasts, either from a given context or from the application instance,
 * and a custom-layout toast that is always built on the application instance.
 */
package com.caldalix.qinliangmall.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.app.MyApp;

public class ToastUtils {
	public static Toast showShortToast(Context context, String msg) {
		// Stays null if makeText or show throws, so callers may get null back.
		Toast mToast = null;
		try {
			mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mToast;
	}
	
	public static void showToast(String msg) {
		showShortToast(MyApp.getInstance(), msg);
	}

	/**
	 * Toast 默认时长8秒
	 * @param  message 说明
	 */
	public static void showToastCustom(String message) {
		showToastCustom(8000, message);
	}

	/**
	 * @param  duration 时长/毫秒
	 * @param  message 说明
	 */
	public static void showToastCustom(int duration, String message) {
		// Built on the application instance, so it can be called without an Activity.
		Toast toast = new Toast(MyApp.getInstance());
		//引用layout
		View layout = View.inflate(MyApp.getInstance(), R.layout.custom_toast_show, null);
		//获取TextView引用
		TextView tv_message = (TextView) layout.findViewById(R.id.toast_message);
		//设置提示信息
		tv_message.setText(message);
		//自定义Toast视图
		toast.setView(layout);
		// FILL_HORIZONTAL stretches the toast across the screen width and CENTER_VERTICAL puts it
		// mid-screen; the zero offsets keep it there.
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL,0,0);
		//设置Toast显示时长
		toast.setDuration(duration);
		toast.show();
	}
}
