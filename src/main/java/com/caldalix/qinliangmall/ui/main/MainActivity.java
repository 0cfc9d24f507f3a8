/*
 * Runs the app's five-tab main screen, with a bottom TabLayout bound to a pager whose adapter
 * builds one fragment per title. Each tab gets a custom view whose click listener picks the tab,
 * and the cart and user tabs need a login check first. Selection callbacks swap icons between
 * normal and selected images. On creation it registers on the event bus, where MessageEvent types
 * move the pager or show and hide a login spinner, and it starts an update check that needs
 * storage permission on API 23 and above. lastClickPosition links tab clicks, login events and
 * onResume so the user returns to the tab they tried to open.
 */
package com.caldalix.qinliangmall.ui.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.home.HomeFragment;
import com.caldalix.qinliangmall.ui.news.NewsFragment;
import com.caldalix.qinliangmall.ui.order.fragment.ShopCarNewFragment;
import com.caldalix.qinliangmall.ui.product.CategoryFragment;
import com.caldalix.qinliangmall.ui.user.fragment.UserFragment;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.JSONObject;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.PermissionUtil;
import com.caldalix.qinliangmall.utils.UpdateAppManager;
import com.caldalix.qinliangmall.view.ScrollViewPager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import customview.ConfirmDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import util.UpdateAppUtils;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * The news tab's picture is drawn here instead of in the tab's own icon view, which
     * initBottomIcon hides, so the selection callbacks change this view for position 2.
     */
    @ViewInject(R.id.iv_news_icon)
    private ImageView iv_news_icon;

    @ViewInject(R.id.bottom_tablayout)
    private TabLayout tabLayout;

    @ViewInject(R.id.main_viewpager)
    private ScrollViewPager main_viewpager;

    private TabPagerAdapter adapter;
    /**
     * The index order fixes each tab's meaning: getItem maps the same indexes to fragments, and
     * other code treats 3 as the cart and 4 as the user tab, so all of these must stay in step.
     */
    private String[] tabTitles = new String[]{"首页", "分类", "资讯", "购物车", "我的"};

    private ProgressDialog progressDialog;

    /**
     * Set by MSG_SHOP_CAR so the next onResume does not pull the pager back to lastClickPosition;
     * onResume clears it, so it suppresses only one restore.
     */
    private boolean isIntentCar = false;
    /**
     * Read once from the launch intent and never reset, so when true onResume never restores
     * lastClickPosition for this activity's lifetime.
     */
    private boolean isFromDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new TabPagerAdapter(getSupportFragmentManager());

        main_viewpager.setNoScroll(true);
        main_viewpager.setAdapter(adapter);
        tabLayout.setupWithViewPager(main_viewpager);
        tabLayout.setTabsFromPagerAdapter(adapter);
        iv_news_icon.setImageResource(R.mipmap.main_news_all_icon);
        tabLayout.setOnTabSelectedListener(new SelectListener());

        // The tag stores the tab index, which mTabOnClickListener reads back to find the tab to
        // select.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.main_bottom_tab_item);
            TextView textView = tab.getCustomView().findViewById(R.id.main_tab_title);
            textView.setText(tabTitles[i]);
            ImageView tabIcon = tab.getCustomView().findViewById(R.id.iv_tab_icon);
            initBottomIcon(tabIcon, i);

            tab.getCustomView().setTag(i);
            tab.getCustomView().setOnClickListener(mTabOnClickListener);
            View tabView = (View) tab.getCustomView().getParent();
            // With the parent tab view not clickable, taps are handled only by the custom view's
            // listener, where the login check for tabs 3 and 4 applies.
            tabView.setClickable(false);
        }

        EventBusUtil.register(this);

        isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
        if (isFromDetail) {
            // Opens directly on the cart tab, with false so the pager jumps there without smooth
            // scrolling.
            main_viewpager.setCurrentItem(3, false);
        }
        checkAndUpdate();
    }

    /**
     * Swaps the icon of the tab entering or leaving selection and moves the pager without
     * animation. For position 2 it changes iv_news_icon rather than the tab's hidden icon view.
     */
    class SelectListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Only tabs given a custom view are handled, since the icon lookup goes through that
            // view.
            if (tab.getCustomView() != null) {
                int position = tab.getPosition();
                TabLayout.Tab select = tabLayout.getTabAt(position);
                ImageView imageView = select.getCustomView().findViewById(R.id.iv_tab_icon);
                if (position == 0) {
                    imageView.setImageResource(R.mipmap.main_home_icon_selected);
                } else if (position == 1) {
                    imageView.setImageResource(R.mipmap.main_category_icon_selected);
                } else if (position == 2) {
                    iv_news_icon.setImageResource(R.mipmap.main_news_all_icon_selected);
                } else if (position == 3) {
                    imageView.setImageResource(R.mipmap.main_car_icon_selected);
                } else if (position == 4) {
                    imageView.setImageResource(R.mipmap.main_user_icon_selected);
                }
                main_viewpager.setCurrentItem(tab.getPosition(), false);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            if (tab.getCustomView() != null) {
                int position = tab.getPosition();
                TabLayout.Tab select = tabLayout.getTabAt(position);
                ImageView imageView = select.getCustomView().findViewById(R.id.iv_tab_icon);
                if (position == 0) {
                    imageView.setImageResource(R.mipmap.main_home_icon);
                } else if (position == 1) {
                    imageView.setImageResource(R.mipmap.main_category_icon);
                } else if (position == 2) {
                    iv_news_icon.setImageResource(R.mipmap.main_news_all_icon);
                } else if (position == 3) {
                    imageView.setImageResource(R.mipmap.main_car_icon);
                } else if (position == 4) {
                    imageView.setImageResource(R.mipmap.main_user_icon);
                }
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * Sends the installed version name to the server. A success response whose data has a
     * non-empty url starts the update with its isForce flag. A non-success result is ignored, and
     * parsing errors or missing keys are caught and printed.
     */
    private void getIndexVersion() {
        Api.getIndexVersion(1, getVersion(), new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    if (JsonParser.getResult(result).isSuccess()) {
                        JSONObject object = JsonParser.filterData(result);
                        String url = object.getString("url");
                        boolean isForce = object.getBoolean("isForce");
                        if (!TextUtils.isEmpty(url)) {
                            realUpdate(url, isForce);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runtime permissions only exist from API 23, so older devices check for updates at once.
     * Newer ones check only when write storage is already granted; otherwise they request three
     * permissions with request code 1, and onRequestPermissionsResult resumes the check.
     */
    private void checkAndUpdate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getIndexVersion();
        } else {
            int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                getIndexVersion();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
            }
        }
    }

    /**
     * The reported server version is always the installed code plus one, e.g. 12 becomes 13, so
     * the server response's url alone decides whether an update is offered, not a comparison of
     * version codes.
     */
    private void realUpdate(String url, boolean isForce) {
        UpdateAppUtils
                .from(this)
                .checkBy(1002)
                .serverVersionCode(getVersionCode() + 1)
                .apkPath(url)
                .isForce(isForce)
                .update();
    }

    //获取版本名
    public String getVersion() {
        // Falls back to an empty string when the package lookup fails, and that value is what
        // getIndexVersion sends.
        String version = "";
        try {
            PackageManager manager = getPackageManager(); //包管理器
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    //获取版本号
    public int getVersionCode() {
        // Defaults to 1 when the lookup fails, in which case realUpdate reports 2.
        int versionCode = 1;
        try {
            PackageManager manager = getPackageManager(); //包管理器
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first result is checked, which matches WRITE_EXTERNAL_STORAGE as the
                // first requested permission; the read and camera results do not affect the
                // outcome.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getIndexVersion();
                } else {
                    // On denial the dialog offers the app's system settings page; only callback
                    // position 1 opens it, and any other choice does nothing.
                    new ConfirmDialog(this, new feature.Callback() {
                        @Override
                        public void callback(int position) {
                            if (position == 1) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        }
                    }).setContent("暂无读写SD卡权限\n是否前往设置？").show();
                }
                break;

            default:
                break;
        }
    }

    private void download(String url, final boolean isForce) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("版本更新")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        UpdateAppManager.download(MainActivity.this, url);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sets each tab's starting icon. Tab 0 shows its selected image because the pager starts
     * there. Tab 2's icon is made INVISIBLE, keeping its space, since iv_news_icon shows that
     * picture. Any position above 3 gets the user icon.
     */
    private void initBottomIcon(ImageView tabIcon, int position) {
        if (position == 0) {
            tabIcon.setImageResource(R.mipmap.main_home_icon_selected);
        } else if (position == 1) {
            tabIcon.setImageResource(R.mipmap.main_category_icon);
        } else if (position == 2) {
            tabIcon.setVisibility(View.INVISIBLE);
            tabIcon.setImageResource(R.mipmap.main_news_icon);
        } else if (position == 3) {
            tabIcon.setImageResource(R.mipmap.main_car_icon);
        } else {
            tabIcon.setImageResource(R.mipmap.main_user_icon);
        }
    }

    /**
     * Supplies one fragment per title, with fragment lifetime managed by the FragmentManager
     * passed in.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A new instance is created each time this is called; index 4 and any other unmatched
            // index yield UserFragment.
            return position == 0 ? new HomeFragment() : position == 1 ? new CategoryFragment() : position ==2 ? new NewsFragment() :
                    position == 3 ? new ShopCarNewFragment() : new UserFragment();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Skipping super for positions 0 to 3 keeps those fragments attached when they leave
            // the pager's offscreen range, so they keep their views. Only the user fragment at 4
            // is detached and rebuilds its view when shown again.
            if (position == 4) {
                super.destroyItem(container, position, object);
            }
        }
    }

    private void initPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        PermissionUtil.readFile(rxPermissions, null);
    }

    /**
     * Last tab tapped, stored even when the login check blocks selection. This lets MSG_LOGIN or
     * onResume after login move the user to the cart or user tab they asked for; it starts at 0.
     */
    private int lastClickPosition;

    private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            lastClickPosition = position;
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            // Tabs 3 and 4 are selected only when OpenHandler.UserLoginOrNot returns true;
            // otherwise the tap only records lastClickPosition.
            if (position == 3 || position == 4) {
                if (OpenHandler.UserLoginOrNot(context)) {
                    if (tab != null) {
                        tab.select();
                    }
                }
            } else if (tab != null) {
                tab.select();
            }
        }
    };

    /**
     * Runs on the main thread because every branch touches views or a dialog. Types not listed
     * here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        int type = messageEvent.getType();
        if (type == MessageEvent.MSG_SHOP_CAR) {
            isIntentCar = true;
            main_viewpager.setCurrentItem(3);
        } else if (type == MessageEvent.MSG_LOGIN) {
            // After login the pager goes to the tab whose tap was blocked by the login check.
            main_viewpager.setCurrentItem(lastClickPosition);
        } else if (type == MessageEvent.MSG_EXIT) {
            main_viewpager.setCurrentItem(0);
        } else if (type == MessageEvent.MSG_REGISTER) {
            main_viewpager.setCurrentItem(4);
        } else if (type == MessageEvent.MSG_WX_LOGIN_START) {
            showLoginProgress();
        } else if (type == MessageEvent.MSG_WX_LOGIN_END) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private void showLoginProgress() {
        // The dialog is built once and reused, so repeated login-start events show the same
        // spinner.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在登录...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the bus no longer delivers events to a
        // destroyed activity.
        EventBusUtil.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // When the video player handles back itself (backPress returns true), the activity's
        // default back handling is skipped.
        if (!JCVideoPlayerStandard.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: a logged-out user taps tab 4, so lastClickPosition becomes 4 but the tab is not
        // selected; after logging in and returning here, the pager moves to 4. This step is
        // skipped after a cart event or when opened from detail, and a value of 0 needs no move.
        if (User.isAlreadyLogined()) {
            if (!isIntentCar && !isFromDetail) {
                if (lastClickPosition > 0) {
                    if (main_viewpager != null) {
                        main_viewpager.setCurrentItem(lastClickPosition);
                    }
                }
            }
        }
        isIntentCar = false;
    }
}
