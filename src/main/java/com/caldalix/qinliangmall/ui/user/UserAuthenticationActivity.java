/*
 * Collects a user's details, ID-card photos and region for an identification request and sends
 * them through Api.getUserIdentification. The phone and an optional referrer phone arrive as
 * intent extras. The region comes from a three-level province/city/area picker: each tap on the
 * city field fetches the data again, stores it through ProvinceDao, parses it with Gson into three
 * parallel lists and then shows the picker. The photo buttons set isFore before opening a
 * one-photo picker, and onActivityResult reads that flag to decide which card image and Base64
 * field the result fills. Submission needs a valid ID number and the agreement checkbox, and the
 * screen closes only on a success result.
 */
package com.caldalix.qinliangmall.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.ProvinceBean;
import com.caldalix.qinliangmall.bean.Result;
import com.caldalix.qinliangmall.db.ProvinceDao;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.base.CallbackPermission;
import com.caldalix.qinliangmall.utils.JSONArray;
import com.caldalix.qinliangmall.utils.PermissionUtil;
import com.caldalix.qinliangmall.utils.Utils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.angmarch.views.NiceSpinner;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_authentication)
public class UserAuthenticationActivity extends BaseActivity {

    /**
     * Shared by setImage and onActivityResult, so only results from the photo picker started here
     * are handled.
     */
    public static final int REQUEST_CODE = 100;
    @ViewInject(R.id.cb_auth_agree)
    private CheckBox cb_auth_agree;
    @ViewInject(R.id.et_user_name)
    private EditText et_user_name;
    @ViewInject(R.id.et_user_address)
    private EditText et_user_address;
    @ViewInject(R.id.et_user_work)
    private EditText et_user_work;
    @ViewInject(R.id.et_user_idcard)
    private EditText et_user_idcard;
    @ViewInject(R.id.et_recommenduser)
    private EditText et_recommenduser;
    @ViewInject(R.id.et_user_city)
    private EditText et_user_city;
    @ViewInject(R.id.iv_fore_img)
    private ImageView iv_fore_img;
    @ViewInject(R.id.iv_back_img)
    private ImageView iv_back_img;
    @ViewInject(R.id.et_user_phone)
    private TextView et_user_phone;
    @ViewInject(R.id.tv_authentication)
    private TextView tv_authentication;
    @ViewInject(R.id.nice_spinner_sex)
    private NiceSpinner spinner_sex;

    @ViewInject(R.id.centerTitle)
    private TextView centerTitle;
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    public final static String PHONE = "phone";
    public final static String RECOM_PHONE = "recommendPhone";

    /**
     * Form values are gathered at submit time; frontcard and backcard hold the Base64 photos and
     * stay null until a photo is picked for that side.
     */
    private String name, location, job, idcard, phone, sex, frontcard, backcard, recommendPhone;

    /**
     * Set by btnClick just before the picker opens and read in onActivityResult, so it reflects
     * the last image view tapped.
     */
    private boolean isFore;
    /**
     * Filled only by a picker selection; if the user never picks a region they are still null when
     * the form is submitted.
     */
    private String province, city, area;
    private String provinceJson;
    private ProvinceDao provinceDao;

    /**
     * These three lists stay index-aligned, as the picker needs: options2Items.get(i) holds the
     * cities of province i, and options3Items.get(i).get(j) holds the areas of city j in that
     * province.
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (centerTitle != null) {
            centerTitle.setText("加入我们");
        }
        // The overlay starts hidden and is shown only while region data is loading.
        loading_layout.setVisibility(View.GONE);
        provinceDao = new ProvinceDao();
        recommendPhone = getIntent().getStringExtra(RECOM_PHONE);
        phone = getIntent().getStringExtra(PHONE);
        // With no referrer passed, the field stays editable; otherwise it is locked to the passed
        // number, which is still read back from the field on submit.
        if (TextUtils.isEmpty(recommendPhone)) {
            et_recommenduser.setHint("请输入推荐人手机号");
            et_recommenduser.setEnabled(true);
        } else {
            et_recommenduser.setText(recommendPhone);
            et_recommenduser.setEnabled(false);
        }
        et_user_phone.setText(phone);

        // Matches the spinner's first entry, so the value is right even if the user never touches
        // the spinner.
        sex = "男";
        final List<String> dataset =
                new LinkedList<String>(Arrays.asList("男", "女"));
        spinner_sex.attachDataSource(dataset);
        spinner_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                sex = dataset.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
    }


    /**
     * On a success result the "province" array is kept in provinceJson and saved through the DAO,
     * then parsed and shown in the picker. A result that is not a success shows nothing, and the
     * overlay is hidden again in onFinished rather than in onSuccess.
     */
    private void getUserProvince() {
        try {
            loading_layout.setVisibility(View.VISIBLE);
            Api.getUserProvince(new CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        if (JsonParser.getResult(result).isSuccess()) {
                            ProvinceBean provinceBean = new ProvinceBean();
                            provinceJson = JsonParser.filterData(result)
                                    .getJSONArray("province").toString();
                            provinceBean.setProvince(provinceJson);
                            provinceDao.addProvinceJson(provinceBean);
                            // initJsonData has to run before showPickerView because the picker
                            // reads the option lists it fills.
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
            e.printStackTrace();
        }

    }

    /**
     * Reads every field but validates only the ID number and the agreement box, so name, address,
     * job and referrer may be sent empty.
     */
    private void getUserIdentification() {
        name = et_user_name.getEditableText().toString();
        location = et_user_address.getEditableText().toString();
        job = et_user_work.getEditableText().toString();
        idcard = et_user_idcard.getEditableText().toString();
        String recommenduser = et_recommenduser.getEditableText().toString();

        if (TextUtils.isEmpty(idcard)) {
            showToast("身份证号信息不能为空!");
            return;
        }
        if (!Utils.isLegalId(idcard)) {
            showToast("身份证号格式不正确!");
            return;
        }
        if (!cb_auth_agree.isChecked()) {
            showToast("请仔细阅读并同意《沁梁分销（享）制度说明》！");
            return;
        }
        String sexCode;
        // Only "男" maps to "1"; "女" or any other value sends "0".
        if (!TextUtils.isEmpty(sex) && sex.equals("男")) {
            sexCode = "1";
        } else {
            sexCode = "0";
        }
        // Disabled while the request runs so repeated taps cannot send duplicates; onFinished
        // turns it back on.
        tv_authentication.setClickable(false);
        Api.getUserIdentification(name, phone, province, city, area, location,
                sexCode, job, idcard, frontcard, backcard, recommenduser,
                new CallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Result data = JsonParser.getResult(result);
                        showToast(data.getMsg());
                        // The server message is shown either way, but the screen closes only when
                        // the result reports success.
                        if (data.isSuccess()) {
                            finish();
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        tv_authentication.setClickable(true);
                    }
                });
    }

    /**
     * The selection callback indexes the three lists with the chosen positions. For example,
     * positions (2, 0, 1) read province 2, its first city and that city's second area, then join
     * the three names with no separator for the text field.
     */
    private void showPickerView() {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);

                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                area = options3Items.get(options1).get(options2).get(options3);
                et_user_city.setText(tx);

            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Rebuilds the second- and third-level lists from provinceJson with one entry per parsed
     * province, so all three lists have the same length.
     */
    private void initJsonData() {
        try {
            provinceDao.getProvinceJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // provinceJson is the string set in getUserProvince just before this call; the parse
        // result replaces the first-level list outright.
        ArrayList<ProvinceBean> jsonBean = parseData(provinceJson);
        //用来存省份
        this.options1Items = jsonBean;
        // options2Items and options3Items are cleared and refilled, so a second tap keeps them
        // parallel to options1Items.
        options2Items.clear();
        options3Items.clear();
        for (int i = 0; i < jsonBean.size(); i++) {
            //存储第二级
            ArrayList<String> CityList = new ArrayList<>();
            //第三级
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

            if (jsonBean.get(i).getCityList() != null
                    && jsonBean.get(i).getCityList().size() > 0) {
                for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {
                    //添加城市
                    String CityName = jsonBean.get(i).getCityList().get(c).getName();
                    CityList.add(CityName);
                    //该城市的所有地区列表
                    ArrayList<String> City_AreaList = new ArrayList<>();
                    if (jsonBean.get(i).getCityList().get(c).getArea() != null
                            && jsonBean.get(i).getCityList().get(c).getArea().size() > 0) {
                        for (int k = 0; k < jsonBean.get(i).getCityList().get(c).getArea().size(); k++) {
                            City_AreaList.add(jsonBean.get(i).getCityList().get(c).getArea().get(k).getName());
                        }
                    } else {
                        // A city with no areas gets one empty area, so the third level still has
                        // an entry to select.
                        City_AreaList.add("");
                    }
                    Province_AreaList.add(City_AreaList);
                }
            } else {
                // A province with no cities gets one empty city, and that same one-item list
                // serves as its area list, which keeps the three levels aligned.
                CityList.add("");
                Province_AreaList.add(CityList);
            }
            //添加地区
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Gson turns each array element into a ProvinceBean. Exceptions are caught, so a malformed
     * string yields the entries parsed before the failure, possibly an empty list.
     */
    public ArrayList<ProvinceBean> parseData(String result) {//Gson 解析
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


    /**
     * xUtils routes clicks on every listed view id to this method.
     */
    @Event({R.id.iv_fore_img, R.id.iv_back_img, R.id.tv_authentication,
            R.id.iv_back, R.id.tv_auth_agree, R.id.et_user_city})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_auth_agree:
                Intent intent = new Intent(this, UserAgreeMentActivity.class);
                intent.putExtra("title", "沁梁分销（享）制度说明");
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.iv_fore_img://身份证正面照
                // isFore must be set before setImage, because the result arrives later in
                // onActivityResult.
                isFore = true;
                setImage();
                break;
            case R.id.iv_back_img://身份证反面照
                isFore = false;
                setImage();
                break;
            case R.id.tv_authentication:
                getUserIdentification();
                break;
            case R.id.et_user_city:
                // The user taps the city field rather than typing into it, so the keyboard is
                // closed before the picker opens.
                hidekeyBoard();
                getUserProvince();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void hidekeyBoard() {
        InputMethodManager imm = (InputMethodManager) et_user_city.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The city field's window token serves whether or not a view has focus.
        imm.hideSoftInputFromWindow(et_user_city
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The picker opens only after the file-read permission is granted; a refusal does nothing. It
     * allows a single photo and offers the camera.
     */
    private void setImage() {
        RxPermissions rxPermission = new RxPermissions(this);
        PermissionUtil.readFile(rxPermission, new CallbackPermission() {
            @Override
            public void onAgree(boolean isagree) {
                if (isagree) {
                    PhotoPickerIntent pintent = new PhotoPickerIntent(UserAuthenticationActivity.this);
                    pintent.setPhotoCount(1);
                    pintent.setShowCamera(true);
                    startActivityForResult(pintent, REQUEST_CODE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns without changing either image.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    ArrayList<String> photos = null;
                    if (data != null) {
                        photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                    if (photos != null) {
                        for (String photo : photos) {
                            System.out.println(".....photo:" + photo);
                        }
                        // Only the first selected path is used, matching the picker's limit of one
                        // photo.
                        String userPhotoPath = photos.get(0);
                        Bitmap bitmap = fitSizeImg(userPhotoPath);
                        if (isFore) {
                            // The Base64 value is built from the file at its path, not from the
                            // reduced bitmap, which is used only for the preview.
                            frontcard = Utils.ImageToBase64(userPhotoPath);
                            iv_fore_img.setImageBitmap(bitmap);
                        } else {
                            backcard = Utils.ImageToBase64(userPhotoPath);
                            iv_back_img.setImageBitmap(bitmap);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Picks a decode sample size from the file's byte length, not the image dimensions, to cut the
     * memory used by the preview. For a 100,000-byte file the first two tests fail and 100,000 <
     * 307,200, so inSampleSize is 4. A null or empty path returns null.
     */
    public static Bitmap fitSizeImg(String path) {//减少上传图片大小
        Bitmap bitmap = null;
        if (path != null && path.length() >= 1) {
            File file = new File(path);
            // 取得图片
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (file.length() < 20480) { // 0-20k
                opts.inSampleSize = 1;
            } else if (file.length() < 51200) { // 20-50k
                opts.inSampleSize = 2;
            } else if (file.length() < 307200) { // 50-300k
                opts.inSampleSize = 4;
            } else if (file.length() < 819200) { // 300-800k
                opts.inSampleSize = 6;
            } else if (file.length() < 1048576) { // 800-1024k
                opts.inSampleSize = 8;
            } else {
                opts.inSampleSize = 10;
            }
            // BitmapFactory rounds inSampleSize down to a power of two, so 6 acts as 4 and 10 acts
            // as 8.
            bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
        }
        return bitmap;
    }

}
