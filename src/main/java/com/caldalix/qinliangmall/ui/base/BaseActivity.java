/*
 * Base for the screens here. It records the activity as its context, runs the view setup call
 * inside onCreate, and offers a short toast helper.
 */
package com.caldalix.qinliangmall.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses use context and their @ViewInject fields right after super.onCreate returns,
        // so this assignment and the call below must stay in onCreate.
        context = this;
        x.view().inject(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
