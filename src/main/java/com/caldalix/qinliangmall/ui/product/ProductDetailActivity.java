/*
 * Shows one product fetched by the id passed in the Intent: an image carousel, title, tip, price
 * or points cost, a description page in a WebView, and a cart badge. onCreate sets up the
 * full-screen window, the WebView and the banner ratio, then starts the product request and the
 * cart-count request. The product callback fills the views and chooses between the cart-and-buy
 * bar and the points exchange bar. The product request and the WebView page load both hide the
 * loading overlay. Taps other than back need a login, then add to the cart, start an order, jump
 * to the cart or open an exchange dialog with the loaded product.
 */
package com.caldalix.qinliangmall.ui.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.google.gson.Gson;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.Api;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.bean.Product;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.base.BaseActivity;
import com.caldalix.qinliangmall.ui.base.CallBack;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.activity.OrderComfimActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;
import com.caldalix.qinliangmall.utils.GlideUtil;
import com.caldalix.qinliangmall.utils.OpenHandler;
import com.caldalix.qinliangmall.utils.ToastUtils;
import com.caldalix.qinliangmall.utils.Utils;
import com.caldalix.qinliangmall.utils.ViewUtils;
import com.caldalix.qinliangmall.view.PointTextView;
import com.caldalix.qinliangmall.view.RatioImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_product_detail)
public class ProductDetailActivity extends BaseActivity {
    /**
     * Intent extra key for the product id; the same key carries the id to the order screen.
     */
    public static final String ID = "id";
    private String pid;//产品Id
    private Product product;//产品
    private WebSettings webSettings;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    @ViewInject(R.id.web_info)
    private WebView web_info;
    @ViewInject(R.id.tv_product_tip)
    private TextView tv_product_tip;
    @ViewInject(R.id.tv_product_title)
    private TextView tv_product_title;//产品标题
    @ViewInject(R.id.tv_product_price)//产品现在的价格
    private PointTextView tv_product_price;
    @ViewInject(R.id.tv_product_integral)//积分商品价格
    private TextView tv_product_integral;
    @ViewInject(R.id.tv_product_org_price)
    private TextView tv_product_org_price;//产品原价（这里原价是产品现价上调20%）
    @ViewInject(R.id.tv_car_num)
    private TextView tv_car_num;//产品在购物车数量
    @ViewInject(R.id.lin_bottom_integral)
    private LinearLayout lin_bottom_integral;//兑换
    @ViewInject(R.id.tv_need_integral)
    private TextView tv_need_integral;//兑换需要的积分
    @ViewInject(R.id.lin_bottom_common)
    private LinearLayout lin_bottom_common;//加入购物车和立即购买
    @ViewInject(R.id.add_shopcar)
    private TextView add_shopcar;//加入购物车
    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner convenientBanner;//轮播图容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so these calls come
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The injected views are used only after super.onCreate has run.
        tv_product_price.setTextSize(25, 18);
        pid = getIntent().getStringExtra(ID);
        ViewUtils.setDrawableBgColor(tv_product_tip,
                getResources().getColor(R.color.colorPrimary),
                3, getResources().getColor(R.color.colorWhite),
                40);
        initWebView();
        // The 17 and 15 match the weights given to each RatioImageView in TopItemHolder, so the
        // banner and its pages share one shape.
        ViewUtils.setViewRate(convenientBanner, 17, 15);
        // The two requests do not depend on each other, and the cart count is fetched only for a
        // logged-in user.
        getProductItem();
        getCartCount();
    }


    /**
     * Factory that setup passes to the banner; it makes one TopItemHolder per page.
     */
    private CBViewHolderCreator<TopItemHolder> cbViewHolderCreator = new CBViewHolderCreator<TopItemHolder>() {
        @Override
        public TopItemHolder createHolder() {
            return new TopItemHolder();
        }
    };

    //轮播图适配器
    class TopItemHolder implements Holder<String> {
        /**
         * Created once in createView and reused by UpdateUI for each image URL the banner binds to
         * this holder.
         */
        private RatioImageView image;

        @Override
        public View createView(Context context) {
            image = new RatioImageView(context);
            image.setHorizontalWeight(17);
            image.setVerticalWeight(15);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            return image;
        }

        @Override
        public void UpdateUI(Context context, int position, String img) {
            // The view is tagged with its URL under indexTag before Glide loads the image into it.
            image.setTag(R.id.indexTag, img);
            GlideUtil.loaderImage(context, img, image);
        }
    }

    private void initWebView() {
        webSettings = web_info.getSettings();
        web_info.setWebViewClient(new MyWebViewClient());
        // JavaScript and DOM storage are enabled so the description page loaded from
        // product.getContent() can run its scripts.
        webSettings.setJavaScriptEnabled(true);
        // The description is fitted to the phone: largest text, a wide viewport scaled to the
        // screen, and a single-column layout.
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content stays blocked: http resources inside an https page do not load.
            web_info.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }


    /**
     * Keeps navigation inside web_info and hides the loading overlay once a page has finished.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading_layout.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link loads in this same WebView, and returning true stops the system from
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }


    //两数各保留两位小数（向上舍入）后相乘
    public static String multiply(double x, String y) {
        // Both operands are rounded up to two decimals before multiplying. For a price of
        // "10.005", y becomes 10.01 and 1.2 becomes 1.20, giving "12.0120". A non-numeric y makes
        // new BigDecimal throw NumberFormatException.
        BigDecimal b1 = new BigDecimal(x).setScale(2, BigDecimal.ROUND_UP);
        BigDecimal b2 = new BigDecimal(y).setScale(2, BigDecimal.ROUND_UP);
        return b1.multiply(b2).toString();
    }


    /**
     * 获取商品详情
     */
    private void getProductItem() {
        Api.getProductItem(pid, new CallBack<String>(){

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // filterData yields the product JSON. Any parse or view error below is caught
                    // and only logged, which can leave the screen partly filled.
                    product = new Gson().fromJson(JsonParser.filterData(result).toString(), Product.class);
                    if (product != null) {
                        if (!TextUtils.isEmpty(product.getPics())) {
                            // pics is a list split on '|', escaped because split takes a regex.
                            // "a.jpg|b.jpg" gives two looping banner pages, and a single URL gives
                            // a static banner.
                            String[] imgs = product.getPics().split("\\|");
                            if (imgs != null && imgs.length > 0) {
                                List<String> imgList = new ArrayList<>();
                                for (int i = 0; i < imgs.length; i++) {
                                    imgList.add(imgs[i]);
                                }
                                setup(imgList);
                            }
                        }
                        //把产品价格上调0.2 作为原价显示在现价前头
                        tv_product_org_price.setText("原价 " + Utils.getMoneyFlag() + " " + Utils.getTwoPrice(Float.valueOf(multiply(1.2, product.getPrice()))));
                        if (TextUtils.isEmpty(product.getTip())) {
                            tv_product_tip.setVisibility(View.GONE);
                        } else {
                            tv_product_tip.setVisibility(View.VISIBLE);
                            tv_product_tip.setText(product.getTip());
                        }
                        tv_product_title.setText(product.getTitle());
                        // content is loaded as a URL, not as an HTML string.
                        web_info.loadUrl(product.getContent());
                        // A points product shows its cost in the header and in the bottom bar and
                        // swaps the cart-and-buy bar for the exchange bar; other products show the
                        // money price instead.
                        if (product.isIntegral()) {//积分商品 积分
                            tv_product_integral.setVisibility(View.VISIBLE);
                            tv_product_integral.setText("积分:" + Utils.doubleTrans1(product.getPriceFloat()));
                            tv_product_price.setVisibility(View.GONE);

                            tv_need_integral.setText("需积分:" + Utils.doubleTrans1(product.getPriceFloat()));

                            lin_bottom_common.setVisibility(View.GONE);
                            lin_bottom_integral.setVisibility(View.VISIBLE);
                        } else {
                            tv_product_integral.setVisibility(View.GONE);
                            tv_product_price.setVisibility(View.VISIBLE);
                            tv_product_price.setPrice(product.getPrice());

                            lin_bottom_common.setVisibility(View.VISIBLE);
                            lin_bottom_integral.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Hides the overlay even when the request fails; onPageFinished also hides it.
                loading_layout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 获取购物车数量
     */
    private void getCartCount() {
        // Guests make no request, so the badge keeps its layout state.
        if (User.isAlreadyLogined()) {
            Api.getCartCount(new CallBack<String>(){
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        int num = JsonParser.filterData(result).getInt("number");
                        // The badge is only ever made visible: a count of zero leaves it as the
                        // layout or an earlier call set it.
                        if (num > 0) {
                            tv_car_num.setVisibility(View.VISIBLE);
                            tv_car_num.setText(num + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * 添加购物车
     */
    private void addCart() {
        // Disabled until onFinished, so repeat taps cannot send more add requests while one is
        // pending.
        add_shopcar.setClickable(false);
        // Adds a quantity of 1 of this product.
        Api.getAddCart(pid, 1, new CallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    // The server message is shown as a toast either way. On success the badge is
                    // fetched again and MSG_SHOP_CAR is posted for other screens that show the
                    // cart.
                    ToastUtils.showToastCustom(JsonParser.getResult(result).getMsg());
                    if (JsonParser.getResult(result).isSuccess()) {
                        getCartCount();
                        EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_SHOP_CAR));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                add_shopcar.setClickable(true);
            }
        });
    }


    @Event({R.id.iv_back, R.id.rel_num, R.id.add_shopcar, R.id.tv_gobuy, R.id.tv_integral_change})
    private void btnClick(View view) {
        // Back is handled before the login check, so leaving the screen never needs a login.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                return;
        }
        // When UserLoginOrNot returns false, the tap goes no further.
        if (!OpenHandler.UserLoginOrNot(context)) {
            return;
        }

        switch (view.getId()) {
            case R.id.add_shopcar://加入购物车
                addCart();
                break;
            case R.id.tv_gobuy://立即购买
                Intent intent = new Intent(context, OrderComfimActivity.class);
                // isimpay "1" marks an immediate purchase, and the product id goes under the same
                // ID key.
                intent.putExtra("isimpay", "1");
                intent.putExtra(ID, pid);
                context.startActivity(intent);
                break;
            case R.id.rel_num://购物车
                // Closes this screen, opens MainActivity flagged with isFromDetail, then posts
                // MSG_SHOP_CAR.
                finish();
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("isFromDetail", true);
                startActivity(intent);
                EventBusUtil.postEvent(new MessageEvent(MessageEvent.MSG_SHOP_CAR));
                break;
            case R.id.tv_integral_change://兑换
                // product stays null until getProductItem has parsed it, and it is passed on as it
                // is.
                OpenHandler.openProductExchangeDialog(context, product);
                break;

        }
    }


    /**
     * 商品详情轮播图
     *
     * @param strings
     */
    public void setup(List<String> strings) {
        // A null or empty list leaves the banner untouched.
        if (strings == null || strings.size() <= 0)
            return;
        if (strings.size() > 1) {
            convenientBanner.setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
            convenientBanner.setCanLoop(true);
            // The isTurning check keeps setup from restarting the 3000 ms auto-scroll if it runs
            // again.
            if (!convenientBanner.isTurning()) {
                convenientBanner.startTurning(3000);
            }
        } else {
            // A single page gets transparent indicator drawables and no looping, so no dots are
            // visible.
            convenientBanner.setPageIndicator(new int[]{R.color.transparent, R.color.transparent});
            convenientBanner.setCanLoop(false);
        }
        convenientBanner.setPages(cbViewHolderCreator, strings);
        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        convenientBanner.setVerticalGravity(Gravity.RIGHT);
    }

}
