/*
 * About screen: sets the title and shows the versionName of the app's own package.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//Activity - 个人中心 - 关于我们
@ContentView(R.layout.activity_user_about)
public class UserAboutActivity extends BaseActivity {

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("关于我们");
        // getPackageInfo declares a checked exception. If it is thrown, the version view keeps its
        // layout text.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            tv_version.setText("版本号：" + info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.iv_back)
    private void btnClick(View view) {
        finish();
    }
}
