/*
 * Drives ProductDetailActivity for money and points products. It checks the loaded title, prices,
 * banner pages, web description, bottom bar and cart badge, and the add-to-cart and cart-button
 * flows. Cart contents are set up through the getAddCart API before the screen opens. The test
 * instance subscribes to the app's event bus only around the successful add, collecting event
 * types in events, so the test can assert that exactly one cart message went out.
 */
package com.caldalix.qinliangmall.ui.product;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.main.MessageEvent;
import com.caldalix.qinliangmall.ui.order.fragment.ShopCarNewFragment;
import com.caldalix.qinliangmall.ui.user.UserLoginActivity;
import com.caldalix.qinliangmall.utils.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mallserver.MallServer;

public class ProductDetailTest extends AppTest {
    /**
     * JUnit makes a new instance for each test method, so the list starts empty in each test.
     * onMessageEvent fills it only while this instance is registered.
     */
    private final List<Integer> events = new ArrayList<>();

    /**
     * EventBus finds this method through the annotation, so it has to be public and take the
     * posted event type.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getType());
    }

    private static ProductDetailActivity open(String id) {
        ProductDetailActivity activity = start(ProductDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", id));
        // The title stays empty until the detail reply is bound.
        waitFor(() -> text(activity, R.id.tv_product_title).length() > 0);
        return activity;
    }

    private static void addToCart(String pid, int count) throws Exception {
        call("getAddCart", "token", token(), "pid", pid, "count", String.valueOf(count));
    }

    /** The message of the latest toast, which this screen shows in its own layout. */
    private static String toastMessage() {
        Toast toast = ShadowToast.getLatestToast();
        // The screen inflates its own toast layout, so the text is read from its toast_message
        // view. The result is null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }

    @Test
    public void showsPicturesPricesTipPageMoneyOrPointsBarAndTheCartCount() throws Exception {
        loggedIn();
        addToCart("5", 2);
        ProductDetailActivity activity = open("1");
        // Adding two of one product shows 2 on the badge, so the badge counts quantity.
        waitFor(() -> "2".equals(text(activity, R.id.tv_car_num)));
        assertEquals(asList("购物车", "2"), texts(activity.findViewById(R.id.rel_num)));
        assertEquals("赣南脐橙 5斤装", text(activity, R.id.tv_product_title));
        assertEquals(asList("¥", "39.", "90"), texts(activity.findViewById(R.id.tv_product_price)));
        assertEquals("原价 ¥ 47.88", text(activity, R.id.tv_product_org_price));
        assertEquals("产地直发", text(activity, R.id.tv_product_tip));
        // The banner's first child is its ViewPager, which holds two pages here.
        assertEquals(2, ((ViewPager) ((ViewGroup) activity.findViewById(R.id.convenientBanner)).getChildAt(0)).getAdapter().getCount());
        // The description page comes from the local server over plain HTTP on its port, while
        // mixed content stays disallowed.
        assertEquals("http://127.0.0.1:" + MallServer.PORT + "/page/product/1.html", shadowOf((WebView) activity.findViewById(R.id.web_info)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) activity.findViewById(R.id.web_info)).getSettings().getMixedContentMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_bottom_common).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lin_bottom_integral).getVisibility());

        // Product 21 is a points item: its price and money bar are hidden and the points bar shows
        // instead.
        ProductDetailActivity points = open("21");
        assertEquals("积分:500", text(points, R.id.tv_product_integral));
        assertEquals("需积分:500", text(points, R.id.tv_need_integral));
        assertEquals(View.GONE, points.findViewById(R.id.tv_product_price).getVisibility());
        assertEquals(View.GONE, points.findViewById(R.id.lin_bottom_common).getVisibility());
        assertEquals(View.VISIBLE, points.findViewById(R.id.lin_bottom_integral).getVisibility());
    }

    @Test
    public void addToCartAsksForLoginFirstThenAddsAndTellsTheOtherScreens() throws Exception {
        ProductDetailActivity activity = open("3");
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.tv_car_num).getVisibility());
        click(activity, R.id.add_shopcar);
        // Without a login, the cart button only starts the login screen.
        assertEquals(UserLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        loggedIn();
        // Registering only after login keeps events limited to the successful add.
        EventBusUtil.register(this);
        click(activity, R.id.add_shopcar);
        waitFor(() -> "加入购物车成功".equals(toastMessage()));
        waitFor(() -> "1".equals(text(activity, R.id.tv_car_num)));
        // Exactly one cart message is posted, the one that tells other screens the cart changed.
        assertEquals(singletonList(MessageEvent.MSG_SHOP_CAR), events);
        EventBusUtil.unregister(this);
    }

    @Test
    public void theCartButtonOpensTheMainScreenOnTheCart() throws Exception {
        loggedIn();
        addToCart("3", 1);
        ProductDetailActivity activity = open("3");
        click(activity, R.id.rel_num);
        // The cart button finishes the detail screen. Robolectric does not launch the started
        // intent, so it is handed to MainActivity by hand.
        assertTrue(activity.isFinishing());
        MainActivity main = start(MainActivity.class, nextStarted(activity));
        // The intent makes the main screen open with tab 3, the cart, selected.
        assertEquals(3, ((TabLayout) main.findViewById(R.id.bottom_tablayout)).getSelectedTabPosition());
        RecyclerView rows = fragment(main, ShopCarNewFragment.class).getView().findViewById(R.id.recycleView);
        // One row for the single product in the cart, with its title as the row's first text.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("海南金煌芒 3斤", texts(rows.getChildAt(0)).get(0));
    }
}
