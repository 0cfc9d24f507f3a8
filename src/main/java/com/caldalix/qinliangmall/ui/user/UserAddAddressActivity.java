/*
 * Lets the user create or edit a shipping address, and delete an existing one. onCreate reads an
 * address id from the intent. A positive id switches to edit mode: it loads the stored address to
 * prefill the form and shows the delete action. Zero or no extra means add mode. Tapping the
 * region field hides the keyboard, fetches the province tree from the server and hands it to
 * ProvinceDao. It then flattens the tree into three parallel lists and opens a three-wheel picker
 * whose choice fills the province, city and area fields. Saving validates the form and calls the
 * edit or add endpoint depending on the id; a successful save or delete posts a MessageEvent on
 * the event bus and closes the screen.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Address;
import com.caldalix.qinliangmall.bean.ProvinceBean;
import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.db.ProvinceDao;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.JSONArray;
import com.caldalix.qinliangmall.utils.Utils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：地址编辑添加界面
 */
@ContentView(R.layout.activity_user_add_address)
public class UserAddAddressActivity extends BaseActivity {

    /**
     * Intent extra key for the address id; callers pass a positive id to open the screen in edit
     * mode.
     */
    public static final String AID = "aid";
    @ViewInject(R.id.tv_save)//确定提交
    private TextView tv_save;
    @ViewInject(R.id.et_count)//姓名
    private EditText et_count;
    @ViewInject(R.id.et_phone)//联系方式
    private EditText et_phone;
    @ViewInject(R.id.et_location)//地址详情
    private EditText et_location;
    @ViewInject(R.id.et_city)//省市
    private EditText et_city;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.centerTitle)//编辑添加地址
    private TextView centerTitle;
    @ViewInject(R.id.cb_default)//设为默认地址
    private CheckBox cb_default;
    @ViewInject(R.id.tv_accounts)//删除地址
    private TextView tv_delete;
    private String name;//姓名
    private String phone;//电话号码
    /**
     * Set only from the loaded address or from a picker selection, never from the et_city text.
     * getAddAddress requires it to be non-empty, so a new address cannot be saved until the picker
     * has been used.
     */
    private String province;//省
    private String city;//市
    private String area;//地区
    private String location;//地址详细信息
    /**
     * Stays 0 when the extra is absent; a value above 0 selects edit mode for loading, saving and
     * deleting.
     */
    private int aid;//地址id

    /**
     * 选择城市
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    /**
     * Second picker level: entry i holds the city names of province i in options1Items. A province
     * without cities gets a single empty string so that the indices still line up.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Third picker level, indexed [province][city]; each city without areas gets a single ""
     * entry, because the picker needs all three levels in matching shape.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * JSON array text of the "province" field from the last successful province response;
     * initJsonData parses it.
     */
    private String provinceJson;
    private ProvinceDao provinceDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntExtra falls back to 0, so starting without the extra opens add mode.
        aid = getIntent().getIntExtra(AID, 0);
        provinceDao = new ProvinceDao();
        if (aid > 0) {
            centerTitle.setText("编辑地址");
            // The overlay stays up until getUserAddressInfo's onFinished hides it, which happens
            // after both success and failure.
            loading_layout.setVisibility(View.VISIBLE);
            getUserAddressInfo();
            tv_delete.setVisibility(View.VISIBLE);
        } else {
            centerTitle.setText("添加新地址");
            loading_layout.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
        }

    }

    /**
     * 获取地址详情
     */
    private void getUserAddressInfo() {
        Api.getUserAddressInfo(aid, new CallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // Any exception while parsing is printed and swallowed, which leaves the form
                    // blank but still editable.
                    Address addressr = new Gson().fromJson(JsonParser.filterData(result).toString(), Address.class);
                    if (addressr != null) {
                        et_count.setText(addressr.getName());
                        et_phone.setText(addressr.getPhone());
                        // The three region parts go into fields rather than views; et_city shows
                        // the server's combined address. If the picker is never reopened, these
                        // loaded values are what gets sent on save.
                        province = addressr.getProvince();
                        city = addressr.getCity();
                        area = addressr.getArea();
                        et_city.setText(addressr.getAddress());
                        et_location.setText(addressr.getLocation());
                        cb_default.setChecked(addressr.isDefault());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                loading_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 操作之前得到省市
     */
    private void getUserProvince() {
        // Shown before the request and hidden in onFinished, whatever the outcome.
        loading_layout.setVisibility(View.VISIBLE);
        try {
            Api.getUserProvince(new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        // An unsuccessful result only hides the overlay; no toast is shown and no
                        // picker opens.
                        if (JsonParser.getResult(result).isSuccess()) {
                            ProvinceBean provinceBean = new ProvinceBean();
                            // getJSONArray throws if "province" is missing; the catch below then
                            // shows the failure toast.
                            provinceJson = JsonParser.filterData(result).getJSONArray("province").toString();
                            provinceBean.setProvince(provinceJson);
                            provinceDao.addProvinceJson(provinceBean);
                            // Order matters: initJsonData needs provinceJson set just above, and
                            // showPickerView needs the lists that initJsonData builds.
                            initJsonData();
                            showPickerView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("获取城市数据失败");
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    loading_layout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while starting the request itself; response-handling
            // errors are caught inside onSuccess.
            e.printStackTrace();
        }

    }

    /**
     * 添加地址
     */
    private void getAddAddress() {
        name = et_count.getEditableText().toString();
        phone = et_phone.getEditableText().toString();
        location = et_location.getEditableText().toString();
        // City and area are not checked here, so they may be empty or, if the server sent none,
        // null.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(province)
                && !TextUtils.isEmpty(location)) {
            if (!Utils.isAllMobileNumber(phone)) {
                showToast("手机号格式不正确!");
            } else {
                // Blocks repeat submissions while the request is in flight; onFinished makes the
                // button clickable again.
                tv_save.setClickable(false);
                // A positive id updates the existing address; otherwise a new one is created with
                // the same fields.
                if (aid > 0) {
                    Api.getEditAddress(aid, name, phone, province, city, area, location, cb_default.isChecked(), new CallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            base(result);
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            tv_save.setClickable(true);
                        }
                    });
                } else {
                    Api.getAddAddress(name, phone, province, city, area, location, cb_default.isChecked(), new CallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            base(result);
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            tv_save.setClickable(true);
                        }
                    });
                }
            }
        } else {
            showToast("信息未填写完整!");
        }
    }

    /**
     * 基础的成功回执
     */
    private void base(String result) {
        // The server message is shown whatever the outcome; only on success are event-bus
        // subscribers notified and the screen closed.
        Result resultBean = JsonParser.getResult(result);
        showToast(resultBean.getMsg());
        if (resultBean.isSuccess()) {
            EventBusUtil.postEvent(new MessageEvent());
            finish();
        }
    }


    /**
     * xUtils binds clicks on these four view ids to this method.
     */
    @Event({R.id.iv_back, R.id.tv_save, R.id.et_city, R.id.tv_accounts})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                getAddAddress();
                break;
            case R.id.et_city:
                // The keyboard is hidden first so it does not stay open over the picker.
                hidekeyBoard();
                // Every tap fetches the province tree from the server again before the picker is
                // shown.
                getUserProvince();
                break;
            case R.id.tv_accounts:
                // Deletion goes through a confirmation dialog built from a custom layout.
                final AlertDialog customizeDialog =
                        new AlertDialog.Builder(this).
                                create();
                final View dialogView = LayoutInflater.from(this)
                        .inflate(R.layout.dialog_delete_notice, null);
                // Not cancelable, so only the dialog's two buttons can close it.
                customizeDialog.setCancelable(false);
                TextView tv_cancle = dialogView.findViewById(R.id.tv_cancle);
                // This local shadows the tv_delete field; it is the dialog's own button, which
                // shares the id R.id.tv_accounts.
                TextView tv_delete = dialogView.findViewById(R.id.tv_accounts);
                tv_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customizeDialog.dismiss();
                    }
                });
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customizeDialog.dismiss();// 关闭dialog
                        // The delete button is visible only in edit mode, so aid is positive here.
                        Api.getUserDeladdress(aid, new CallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                Result resultBean = JsonParser.getResult(result);
                                showToast(resultBean.getMsg());
                                if (resultBean.isSuccess()) {
                                    EventBusUtil.postEvent(new MessageEvent());
                                    finish();
                                }
                            }
                        });
                    }
                });
                customizeDialog.setView(dialogView);
                customizeDialog.show();
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    private void hidekeyBoard() {
        // Looks up the input method service through the city field's context.
        InputMethodManager imm = (InputMethodManager) et_city.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The city field's window token serves whether or not a view has focus.
        imm.hideSoftInputFromWindow(et_city.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 弹出选择框
     */
    private void showPickerView() {// 显示弹出城市选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);
                // For selection (0, 1, 2), province is entry 0, city is entry 1 of that province,
                // and area is entry 2 of that city. The display text tx joins the three names with
                // no separator.
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                area = options3Items.get(options1).get(options2).get(options3);
                // TextUtils.isEmpty is also true for null, so a null name becomes "" before it can
                // reach the save request.
                if (TextUtils.isEmpty(province)) {
                    province = "";
                }
                if (TextUtils.isEmpty(city)) {
                    city = "";
                }
                if (TextUtils.isEmpty(area)) {
                    area = "";
                }
                // The field shows only the joined text; saving uses the three separate fields set
                // above.
                et_city.setText(tx);
            }
        })
                .setTitleText("城市选择")// 标题
                .setDividerColor(Color.BLACK)// 设置分割线的颜色
                .setTextColorCenter(Color.BLACK)// 设置选中项的颜色
                .setContentTextSize(20)// 滚轮文字大小

                .build();
        // The three lists must line up index for index, which initJsonData guarantees with its
        // blank placeholders.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * 逻辑
     */
    private void initJsonData() {
        // parseData returns an empty or partial list on bad JSON, in which case the picker gets
        // correspondingly short lists.
        ArrayList<ProvinceBean> jsonBean = parseData(provinceJson);// 用Gson 转成实体
        options1Items = jsonBean;
        // The lists are cleared so that repeated taps rebuild them instead of appending
        // duplicates; options1Items is replaced outright.
        options2Items.clear();
        options3Items.clear();
        for (int i = 0; i < jsonBean.size(); i++) {// 遍历省份
            ArrayList<String> CityList = new ArrayList<>();// 该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();// 该省的所有地区列表（第三级）
            // A province with null or no cities gets one blank city. Its area level reuses that
            // same list, so it also holds a single blank.
            if (null == jsonBean.get(i).getCityList() || 0 >= jsonBean.get(i).getCityList().size()) {
                String CityName = "";
                CityList.add(CityName);
                Province_AreaList.add(CityList);
            } else {
                for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {// 遍历该省份的所有城市
                    String CityName = jsonBean.get(i).getCityList().get(c).getName();
                    CityList.add(CityName);// 添加城市
                    ArrayList<String> City_AreaList = new ArrayList<>();// 该城市的所有地区列表
                    // 如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                    if (null == jsonBean.get(i).getCityList().get(c).getArea() || 0 >= jsonBean.get(i).getCityList().get(c).getArea().size()) {
                        // A blank entry keeps the area wheel non-empty for this city.
                        City_AreaList.add("");
                    } else {
                        for (int k = 0; k < jsonBean.get(i).getCityList().get(c).getArea().size(); k++) {// 该城市对应地区所有数据
                            String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(k).getName();
                            City_AreaList.add(AreaName);// 添加该城市所有地区数据
                        }
                    }
                    Province_AreaList.add(City_AreaList);
                }
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * 将json 转成bean实体
     */
    public ArrayList<ProvinceBean> parseData(String result) {
        // Each array element is mapped to a ProvinceBean with Gson. An exception stops the loop,
        // and the items parsed before the failure are returned.
        ArrayList<ProvinceBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                ProvinceBean entity = gson.fromJson(data.optJSONObject(i).toString(), ProvinceBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
}
