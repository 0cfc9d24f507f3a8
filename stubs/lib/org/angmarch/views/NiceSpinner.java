// Stand-in for NiceSpinner (org.angmarch.views).
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

public class NiceSpinner extends TextView {
    private CharSequence[] items = new CharSequence[0];
    private AdapterView.OnItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choices open in an AlertDialog list here, whereas the library's NiceSpinner
                // shows them in a drop-down popup anchored under the view.
                new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setText(items[which]);
                        if (listener != null) {
                            listener.onItemSelected(((AlertDialog) dialog).getListView(), NiceSpinner.this, which, which);
                        }
                    }
                }).show();
            }
        });
    }

    public <T> void attachDataSource(List<T> dataset) {
        items = new CharSequence[dataset.size()];
        for (int i = 0; i < items.length; i++) items[i] = String.valueOf(dataset.get(i));
        setText(items.length > 0 ? items[0] : "");
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
