// Stand-in for Android-PickerView's OptionsPickerView: a dialog with three linked lists and a confirm button.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView {
    private final Dialog dialog;
    private final ListView[] columns = new ListView[3];
    private final int[] selected = new int[3];
    private List<?> options1;
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    public OptionsPickerView(Context context, String title, final OnOptionsSelectListener listener) {
        // A plain centred Dialog holds three ListViews here; the library shows scrolling wheels,
        // by default in a panel at the bottom of the screen.
        dialog = new Dialog(context);
        dialog.setTitle(title);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int column = i;
            columns[i] = new ListView(context);
            columns[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            columns[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selected[column] = position;
                    for (int c = column + 1; c < 3; c++) selected[c] = 0;
                    refresh(column + 1);
                }
            });
            row.addView(columns[i], new LinearLayout.LayoutParams(0, (int) (240 * context.getResources().getDisplayMetrics().density), 1));
        }
        final Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionsSelect(selected[0], selected[1], selected[2], confirm);
            }
        });
        root.addView(row);
        root.addView(confirm);
        dialog.setContentView(root);
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items, List<? extends List<? extends List<?>>> options3Items) {
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
        selected[0] = selected[1] = selected[2] = 0;
        refresh(0);
    }

    public void show() {
        dialog.show();
    }

    private void refresh(int from) {
        for (int c = from; c < 3; c++) {
            List<?> items = itemsOf(c);
            List<String> texts = new ArrayList<>();
            for (Object item : items) texts.add(textOf(item));
            columns[c].setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_single_choice, texts));
            if (!texts.isEmpty()) columns[c].setItemChecked(selected[c], true);
        }
    }

    private List<?> itemsOf(int column) {
        if (column == 0) return options1 == null ? Collections.emptyList() : options1;
        if (column == 1) return options2 == null || selected[0] >= options2.size() ? Collections.emptyList() : options2.get(selected[0]);
        if (options3 == null || selected[0] >= options3.size() || selected[1] >= options3.get(selected[0]).size()) return Collections.emptyList();
        return options3.get(selected[0]).get(selected[1]);
    }

    /**
     * Any item with a public no-argument getPickerViewText is read by reflection here, while the
     * library calls it only on IPickerViewData items and otherwise uses toString.
     */
    private static String textOf(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getPickerViewText").invoke(item));
        } catch (Exception e) {
            return String.valueOf(item);
        }
    }
}
