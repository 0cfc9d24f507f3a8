/*
 * Hosts one PurseRechargeFragment under a balance-details title, and the back arrow closes the
 * screen.
 */
package com.caldalix.qinliangmall.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.user.fragment.PurseRechargeFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_purse_balance_list)
public class PurserBalanceListActivity extends BaseActivity {
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("余额收支详细");
        // A recreated activity gets its fragment back from the saved state, so it is added only once.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            PurseRechargeFragment fragment = new PurseRechargeFragment();
            ft.add(R.id.balance_fragment_container, fragment);
            // commitAllowingStateLoss lets the commit go through even if the state has already
            // been saved, at the cost that the addition may be lost on a later restore.
            ft.commitAllowingStateLoss();
        }
    }

    @Event(R.id.iv_back)
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
