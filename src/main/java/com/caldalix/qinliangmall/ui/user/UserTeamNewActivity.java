/*
 * Team screen that sets its title and hosts one UserTeamFragment in the fragment container.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.user.fragment.UserTeamFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//Activity - 个人中心 - 我的团队
@ContentView(R.layout.activity_user_team_host)
public class UserTeamNewActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("我的团队");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, new UserTeamFragment());
        // commitAllowingStateLoss lets the commit go through even after the activity state is
        // saved. In that case the transaction may not be restored later.
        ft.commitAllowingStateLoss();
    }

    @Event(R.id.iv_back)
    private void btnClick(View view) {
        finish();
    }
}
