/*
 * Drives the account screen: a login-dependent header, the user's profile and join state, badge
 * counts per order state, and navigation from the menu entries. initView picks the logged-in or
 * logged-out layout and, when logged in, fetches the profile through getUserInfo. It runs on view
 * creation, on every resume and on any MessageEvent from EventBus. getOrderMum refreshes the four
 * order badges on each resume, whatever the login state. The fetched User is kept in a field so a
 * tap on the join-state label can decide whether to open the authentication screen.
 */
package com.caldalix.qinliangmall.ui.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseFragment;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.activity.OrderAllListActivity;
import com.caldalix.qinliangmall.ui.user.UserAboutActivity;
import com.caldalix.qinliangmall.ui.user.UserAccountSettingActivity;
import com.caldalix.qinliangmall.ui.user.UserAddressMangeActivity;
import com.caldalix.qinliangmall.ui.user.UserAuthenticationActivity;
import com.caldalix.qinliangmall.ui.user.UserCardActivity;
import com.caldalix.qinliangmall.ui.user.UserIntegralActivity;
import com.caldalix.qinliangmall.ui.user.UserLoginActivity;
import com.caldalix.qinliangmall.ui.user.UserReturnMoneyActivity;
import com.caldalix.qinliangmall.ui.user.UserSettingActivity;
import com.caldalix.qinliangmall.ui.user.UserTeamNewActivity;
import com.caldalix.qinliangmall.ui.user.UserWithDrawActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.JSONObject;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_user_main)
public class UserFragment extends BaseFragment {

    @ViewInject(R.id.iv_headimg)
    private ImageView iv_headimg;
    @ViewInject(R.id.iv_add_us)
    private ImageView iv_add_us;
    @ViewInject(R.id.tv_userName)
    private TextView tv_userName;
    @ViewInject(R.id.tv_vip)
    private TextView tv_vip;
    @ViewInject(R.id.tv_vip_level)
    private TextView tv_vip_level;
    @ViewInject(R.id.tv_user_phone)
    private TextView tv_user_phone;
    @ViewInject(R.id.tv_join_state)
    private TextView tv_join_state;
    @ViewInject(R.id.lin_team)
    private LinearLayout lin_team;
    @ViewInject(R.id.lin_withdraw)
    private LinearLayout lin_withdraw;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.tv_go_login)
    private TextView tv_go_login;
    @ViewInject(R.id.lin_logined_info)
    private LinearLayout lin_logined_info;
    @ViewInject(R.id.tv_allorder_num)
    private TextView tv_allorder_num;
    @ViewInject(R.id.tv_wattingpay_num)
    private TextView tv_wattingpay_num;
    @ViewInject(R.id.tv_wattingsend_num)
    private TextView tv_wattingsend_num;
    @ViewInject(R.id.tv_wattingget_num)
    private TextView tv_wattingget_num;

    /**
     * Null until getUserInfo parses a response; listBtnClick checks it before reading
     * identification and phones.
     */
    private User user;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Registration here pairs with the unregister call in onDestroy.
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    /**
     * MAIN thread mode keeps initView's view changes on the UI thread; the event's content is not
     * read, so any MessageEvent triggers a full re-check of login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        initView();
    }

    private void initView() {
        //已登录
        if (User.isAlreadyLogined()) {
            if (tv_go_login != null) {
                tv_go_login.setVisibility(View.GONE);
            }
            lin_logined_info.setVisibility(View.VISIBLE);
            // The profile is only requested when logged in; logging out just hides
            // lin_logined_info and leaves the old profile text in it.
            getUserInfo();
        } else {
            if (tv_go_login != null) {
                tv_go_login.setVisibility(View.VISIBLE);
            }
            lin_logined_info.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display both onViewCreated and onResume call initView, so a logged-in user's
        // profile is requested twice.
        initView();

        getOrderMum();
    }

    //获得不同状态订单数量
    private void getOrderMum() {
        Api.getOrderMum(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // All four counts are read before any badge changes, so if one of the reads
                    // throws, none of the badges is updated.
                    JSONObject jsonObject = JsonParser.filterData(result);
                    int waitPay = jsonObject.getInt("waitPay");
                    int waitDelivery = jsonObject.getInt("waitDelivery");
                    int takeDelivery = jsonObject.getInt("takeDelivery");
                    int all = jsonObject.getInt("all");
                    // Each badge follows the same rule: a positive count is shown as text, for
                    // example waitPay 3 shows "3", while 0 makes it INVISIBLE, which keeps its
                    // layout space.
                    if (waitPay>0) {
                        tv_wattingpay_num.setVisibility(View.VISIBLE);
                        tv_wattingpay_num.setText(waitPay+"");
                    } else {
                        tv_wattingpay_num.setVisibility(View.INVISIBLE);
                    }
                    if (waitDelivery>0) {
                        tv_wattingsend_num.setVisibility(View.VISIBLE);
                        tv_wattingsend_num.setText(waitDelivery+"");
                    } else {
                        tv_wattingsend_num.setVisibility(View.INVISIBLE);
                    }
                    if (takeDelivery>0) {
                        tv_wattingget_num.setVisibility(View.VISIBLE);
                        tv_wattingget_num.setText(takeDelivery+"");
                    } else {
                        tv_wattingget_num.setVisibility(View.INVISIBLE);
                    }
                    if (all>0) {
                        tv_allorder_num.setVisibility(View.VISIBLE);
                        tv_allorder_num.setText(all+"");
                    } else {
                        tv_allorder_num.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getUserInfo() {
        Api.getUserInfo(new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The filtered data object is serialised back to text so Gson can map it onto
                    // User.
                    user = new Gson().fromJson(JsonParser.filterData(result).toString(), User.class);
                    if (user != null) {
                        // Display-name fallback: real name first, then nickname, then user name.
                        // Example: an empty real name with nickname "Li" shows "Li", and if both
                        // are empty the user name is set even if it is empty too.
                        if (!TextUtils.isEmpty(user.getRealName())) {
                            tv_userName.setText(user.getRealName());
                        } else if (!TextUtils.isEmpty(user.getNickname())) {
                            tv_userName.setText(user.getNickname());
                        } else {
                            tv_userName.setText(user.getUserName());
                        }
                        tv_vip.setText(user.getRoleName());
                        tv_vip_level.setText("用户等级：" + user.getLevel());
                        tv_user_phone.setText(user.getPhone());
                        GlideUtil.loaderImage1_1(context, user.getHeadImg(), iv_headimg);
                        // Identification 2 shows the team entry and the add-us icon with white
                        // text on a primary fill; 1 shows 审核中; every other value shows 加入我们 in
                        // primary colour on a white fill. lin_withdraw is hidden in all three
                        // branches.
                        int Authorized_state = user.getIdentification();
                        int color;
                        if (Authorized_state == 2) {
                            lin_team.setVisibility(View.VISIBLE);
                            lin_withdraw.setVisibility(View.GONE);
                            tv_join_state.setText("已加入我们");
                            iv_add_us.setVisibility(View.VISIBLE);
                            color = R.color.colorWhite;
                            // Arguments are stroke colour, stroke width 2, fill colour and corner
                            // radius. Only state 2 gets a primary-coloured fill under its white text.
                            ViewUtils.setDrawableBgColor(tv_join_state, getResources().getColor(R.color.colorWhite),
                                    2, getResources().getColor(R.color.colorPrimary), Utils.dip2px(context, 16));
                        } else if (Authorized_state == 1) {
                            lin_team.setVisibility(View.GONE);
                            lin_withdraw.setVisibility(View.GONE);
                            tv_join_state.setText("审核中");
                            iv_add_us.setVisibility(View.GONE);
                            color = R.color.colorPrimary;
                            ViewUtils.setDrawableBgColor(tv_join_state, getResources().getColor(R.color.colorWhite),
                                    2, getResources().getColor(R.color.colorWhite), Utils.dip2px(context, 16));
                        } else {
                            lin_team.setVisibility(View.GONE);
                            lin_withdraw.setVisibility(View.GONE);
                            tv_join_state.setText("加入我们");
                            iv_add_us.setVisibility(View.GONE);
                            color = R.color.colorPrimary;
                            ViewUtils.setDrawableBgColor(tv_join_state, getResources().getColor(R.color.colorWhite),
                                    2, getResources().getColor(R.color.colorWhite), Utils.dip2px(context, 16));
                        }
                        // color holds a resource id chosen in the branch above, and it is resolved
                        // to an actual colour only here.
                        tv_join_state.setTextColor(getResources().getColor(color));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The loading layout is hidden here whether or not the profile parsed, so a failed
                // request still removes the spinner.
                loading_layout.setVisibility(View.GONE);
            }
        });
    }

    @Event(value = {R.id.tv_allorder, R.id.tv_wattingpay, R.id.tv_wattingsend, R.id.tv_wattingget})
    private void topBtnClick(View view) {
        // Each of the four ids bound by @Event has a case, so the initial 0 is always replaced.
        // OrderAllListActivity receives -1 for all orders, and 1, 2 or 3 for the waiting-to-pay,
        // waiting-to-send and waiting-to-receive tabs.
        int state = 0;
        switch (view.getId()) {
            case R.id.tv_allorder:
                state = -1;
                break;
            case R.id.tv_wattingpay:
                state = 1;
                break;
            case R.id.tv_wattingsend:
                state = 2;
                break;
            case R.id.tv_wattingget:
                state = 3;
                break;
        }
        Intent intent = new Intent(context, OrderAllListActivity.class);
        intent.putExtra("state", state);
        context.startActivity(intent);
    }

    @Event(value = {R.id.tv_withdraw, R.id.tv_returnmoney, R.id.tv_myinvide, R.id.tv_myteam, R.id.tv_mypurse, R.id.tv_myintegral,
            R.id.tv_about, R.id.tv_adsman, R.id.tv_mycount, R.id.tv_join_state, R.id.icon_setting, R.id.tv_go_login, R.id.iv_headimg})
    private void listBtnClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tv_withdraw:
                intent = new Intent(context, UserWithDrawActivity.class);
                break;
            case R.id.tv_returnmoney:
                intent = new Intent(context, UserReturnMoneyActivity.class);
                break;
            case R.id.tv_myinvide:
                OpenHandler.openShareDialog(context);
                break;
            case R.id.tv_myteam:
                intent = new Intent(context, UserTeamNewActivity.class);
                break;
            case R.id.tv_mypurse:
                intent = new Intent(context, UserCardActivity.class);
                break;
            case R.id.tv_myintegral:
                intent = new Intent(context, UserIntegralActivity.class);
                break;
            case R.id.tv_about:
                intent = new Intent(context, UserAboutActivity.class);
                break;
            case R.id.tv_adsman:
                intent = new Intent(context, UserAddressMangeActivity.class);
                break;
            case R.id.tv_mycount:
                intent = new Intent(context, UserAccountSettingActivity.class);
                break;
            case R.id.tv_join_state:
                // Nothing opens before the profile has loaded, and identification 1 or 2 (under
                // review or joined) also leaves intent null. Only 0 and 3 lead to authentication,
                // carrying the user's phone and recommender phone.
                if (user != null) {
                    if (user.getIdentification() == 0 || user.getIdentification() == 3) {
                        intent = new Intent(context, UserAuthenticationActivity.class);
                        if (user != null) {
                            intent.putExtra("recommendPhone", user.getRecommendPhone());
                            intent.putExtra("phone", user.getPhone());
                        }
                    }
                }
                break;
            // The avatar and tv_mycount open the same account-settings activity.
            case R.id.iv_headimg:
                intent = new Intent(context, UserAccountSettingActivity.class);
                break;
            case R.id.icon_setting:
                intent = new Intent(context, UserSettingActivity.class);
                break;
            case R.id.tv_go_login:
                intent = new Intent(context, UserLoginActivity.class);
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

}
