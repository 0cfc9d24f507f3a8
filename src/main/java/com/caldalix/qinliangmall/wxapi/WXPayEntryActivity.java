/*
 * Receives the WeChat pay result and closes the payment screen that registered itself. Payment
 * screens store a static reference through setActivity or setCardPayActivity. Only
 * COMMAND_PAY_BY_WX responses are handled. On success the order screen is finished and the success
 * screen opened, or else the card-pay screen is finished, and an empty MessageEvent is posted.
 */
package com.caldalix.qinliangmall.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.activity.OrderPaySucActivity;
import com.caldalix.qinliangmall.ui.order.activity.PayComfimActivity;
import com.caldalix.qinliangmall.ui.user.UserCardPayActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static IWXAPI api;
    private Context context;
    /**
     * Static so a payment screen can register before this activity exists; activity is checked
     * before cardPayActivity, so when both are set only the order path runs.
     */
    public static PayComfimActivity activity;
    public static UserCardPayActivity cardPayActivity;
    
    public static void setActivity(PayComfimActivity activity) {
        WXPayEntryActivity.activity = activity;
    }

    public static void setCardPayActivity(UserCardPayActivity activity) {
        WXPayEntryActivity.cardPayActivity = activity;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		api = WXAPIFactory.createWXAPI(context,"YOUR_WEIXIN_APP_ID");
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        // Other response types leave this activity open, and error codes other than ERR_COMM and
        // ERR_USER_CANCEL close it without a toast.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            System.out.println("打印信息" +resp.errCode);
			if(resp.errCode==BaseResp.ErrCode.ERR_OK){
				if (activity != null) {
                    activity.finish();
                    context.startActivity(new Intent(context, OrderPaySucActivity.class));
                } else if (cardPayActivity != null) {
				    cardPayActivity.finish();
                }
                // Posted on every success, even when neither screen is registered.
                EventBusUtil.postEvent(new MessageEvent());
			}else if(resp.errCode==BaseResp.ErrCode.ERR_COMM){
                Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
			}else if(resp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
                Toast.makeText(getApplicationContext(), "取消支付", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}
}
