/*
 * Displays an amount split into an integer part and a fractional part, each in its own TextView
 * inflated from one layout. A currency mark is shown for prices and hidden for points. Both
 * setPrice overloads end in the string version. setIntegral reuses the same views for a points
 * amount and labels whole amounts with "积分". Every call sets visibility again, so one instance can
 * switch between prices and points when it is recycled.
 */
package com.caldalix.qinliangmall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.utils.Utils;

public class PointTextView extends LinearLayout {
    
    private TextView tv_price_int, tv_price_point, tv_money;

    public PointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the lookups below search those children.
        View view = View.inflate(context, R.layout.view_number_point, this);
        tv_price_int = (TextView) view.findViewById(R.id.tv_price_int);
        tv_price_point = (TextView) view.findViewById(R.id.tv_price_point);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
    }
    
    public void setPrice(String price){
        tv_money.setText(Utils.getMoneyFlag());
        tv_money.setVisibility(VISIBLE);
        // "12.50" splits into "12" and "50" and shows as "12." and "50". "12" has no point, so the
        // fractional view is hidden and the whole text goes into the integer view.
        if (price.contains(".")){
            tv_price_point.setVisibility(VISIBLE);
            String[] parts = price.split("\\.");
            tv_price_int.setText(parts[0] + ".");
            tv_price_point.setText(parts[1]);
        }else {
            tv_price_point.setVisibility(GONE);
            tv_price_int.setText(price);
        }
    }
    
    /**
     * 设置积分
     * @param price
     */
    public void setIntegral(double price){
        tv_money.setVisibility(GONE);
        // Without a decimal point, the fractional view holds the "积分" label instead of digits, and
        // is shown again in case an earlier setPrice hid it.
        if (Utils.doubleTrans1(price).contains(".")){
            tv_price_point.setVisibility(VISIBLE);
            String[] parts = Utils.doubleTrans1(price).split("\\.");
            tv_price_int.setText(parts[0] + ".");
            tv_price_point.setText(parts[1]);
        }else {
            tv_price_point.setVisibility(VISIBLE);
            tv_price_int.setText(Utils.doubleTrans1(price));
            tv_price_point.setText("积分");
        }
    }
    
    public void setPrice(double price){
        // The double is turned into text by Utils.getTwoPrice, so the string overload decides how
        // the digits are split.
        String mPrice = Utils.getTwoPrice(price);
        setPrice(mPrice);
    }
    
    /**
     * The sizes go to TextView.setTextSize, so they are in scaled pixels; the currency view keeps
     * the size from its layout.
     */
    public void setTextSize(int intSize, int pointSize){
        tv_price_int.setTextSize(intSize);
        tv_price_point.setTextSize(pointSize);
    }
}
