/*
 * Lets the user withdraw funds: loads the available balance on start, takes the chosen withdrawal
 * account from a MessageEvent, and submits the account id and amount through Api.getUserWithDraw.
 * Tapping the account label opens the account picker through OpenHandler, and the choice comes
 * back as a MessageEvent carrying a WithDraw, which sets wid. Submission is refused until wid is
 * non-zero, the amount is non-empty and the agreement is ticked, and the screen closes only when
 * the server reports success.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.WithDraw;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_cashwithdrawl)
public class UserCashWithdrawalActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.tv_Rebate)
    private TextView tv_Rebate;
    @ViewInject(R.id.tv_card_name)
    private TextView tv_card_name;
    @ViewInject(R.id.et_money)
    private EditText et_money;
    @ViewInject(R.id.cb_get_agree)
    private CheckBox cb_get_agree;
    @ViewInject(R.id.tv_cash)
    private TextView tv_cash;

    /**
     * Id of the chosen withdrawal account; the int default 0 means none has been chosen yet.
     */
    private int wid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (centerTitle != null) {
            centerTitle.setText("提现");
            ViewUtils.setDrawableBgColor(tv_cash,
                    getResources().getColor(R.color.colorDarkBlue2), 3,
                    getResources().getColor(R.color.colorDarkBlue2), 16);
        }

        getUserBalance();

        EventBusUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events without a WithDraw are ignored. A non-bank account shows its full number, while a
        // bank card shows the bank name and the last four digits: card number 12345678 gives
        // "(5678)". A number shorter than four characters makes substring throw.
        WithDraw withDraw = event.getWithDraw();
        if (withDraw != null) {
            wid = withDraw.getId();
            if (!withDraw.isBankCard()) {
                tv_card_name.setText(withDraw.getCardno());
            } else {
                tv_card_name.setText(withDraw.getBankname() + "(" + withDraw.getCardno().
                        substring(withDraw.getCardno().length() - 4, withDraw.getCardno().length()) + ")");
            }
        }
    }

    private void getUserBalance() {
        Api.getUserBalance(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // Reads the "Rebate" field from the filtered data and shows it with two
                    // decimals; a failure is only printed and leaves the label unchanged.
                    tv_Rebate.setText("可用余额" +
                            Utils.getTwoPrice(JsonParser.filterData(result).getDouble("Rebate")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getUserWithDraw() {
        if (wid == 0) {
            showToast("请先选择或添加体现方式！");
            return;
        }
        // The amount is sent as the raw typed string; only emptiness is checked here, so format
        // and limits are left to the server.
        String s = et_money.getEditableText().toString();
        if (TextUtils.isEmpty(s)) {
            showToast("提现金额不能为空！");
            return;
        }
        if (!cb_get_agree.isChecked()) {
            showToast("请仔细阅读并同意《提现协议》！");
            return;
        }
        Api.getUserWithDraw(wid, s, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The server message is shown whether or not the request succeeded; the response
                // is parsed once for the message and again for the success flag.
                UserCashWithdrawalActivity.this.showToast(JsonParser.getResult(result).getMsg());
                if (JsonParser.getResult(result).isSuccess()) {
                    finish();
                }
            }
        });
    }

    @Event({R.id.iv_back, R.id.tv_card_name, R.id.tv_cash, R.id.tv_get_agree})
    private void btnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_card_name:
                // Opens the account picker, whose choice returns through onMessageEvent.
                OpenHandler.openCashWithDraw(context);
                break;
            case R.id.tv_cash:
                getUserWithDraw();
                break;
            case R.id.tv_get_agree:
                Intent intent = new Intent(this, UserAgreeMentActivity.class);
                // Type 5 with the title selects the withdrawal agreement on the agreement screen.
                intent.putExtra("type", 5);
                intent.putExtra("title", "提现协议");
                startActivity(intent);
                break;
        }
    }


}
