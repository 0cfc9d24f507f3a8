/*
 * Loads one news item by the id passed in the starting Intent and fills the title, content and
 * time views. onCreate reads the id and starts the request. The callback parses the filtered JSON
 * reply into a News and hides the loading overlay once the request ends. The back button closes
 * the activity.
 */
package com.caldalix.qinliangmall.ui.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.News;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_news_deatil)
public class NewsDetailActivity extends BaseActivity {
    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    /**
     * Read from the Intent extra stored under ID; it is null if the starter put no such extra, and
     * it is passed to the request unchanged.
     */
    private String id;

    /**
     * Key that callers must use when putting the news id into the starting Intent.
     */
    public static final String ID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerTitle.setText("资讯详情");
        // The id must be read before request, which sends it.
        id = getIntent().getStringExtra(ID);
        request();
    }
    /**
     * 按钮的点击事件
     */
    @Event(R.id.iv_back)
    private void btnClick(View view) {
        // The @Event annotation binds only iv_back, so the switch only ever sees that id.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void request() {
        Api.getNewsItem(id, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // Gson parses the text of JsonParser.filterData's result; a failure is caught
                    // below, and the views keep their layout text.
                    News news = new Gson().fromJson(JsonParser.filterData(result).toString(), News.class);
                    // Gson returns null for empty JSON input, so the views are filled only when an
                    // object was parsed.
                    if (news != null) {
                        tv_title.setText(news.getTitle());
                        tv_content.setText(news.getContent());
                        tv_time.setText(news.getAddtime());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The overlay is hidden here, once the request ends. No onError is overridden, so
                // a failed request only removes the overlay.
                loading_layout.setVisibility(View.GONE);
            }
        });
    }

}
