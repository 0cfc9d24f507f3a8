/*
 * Fragment base that keeps the attached context, builds its root view with the same setup call as
 * BaseActivity, and shows short toasts.
 */
package com.caldalix.qinliangmall.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.xutils.x;

public class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null before onAttach. Nothing in this class clears it again.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The returned view becomes the fragment root. HomeFragment reads its annotated fields in
        // onViewCreated, which runs after this.
        return x.view().inject(this, inflater, container);
    }

    public void showToast(String msg) {
        // A call made before onAttach finds context null and shows nothing.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
