/*
 * Checks the team screen. The logged-in user recommends several new members, and one of them,
 * Alice, buys a card and pays for an order. The test checks the letter-grouped member list and
 * drags the side index bar to the W section. It then opens Alice's records to see both her
 * recharge and her order. Finally it recreates the records screen to check that the first tab
 * loads again.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.ui.user.fragment.TeamTradingRecordFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class TeamTest extends AppTest {

    /** Registers a member the user recommended, named as given; answers the member's token. */
    private static String member(String recommender, String nickname) throws Exception {
        // Each call registers a new phone with the given recommender, so every member lands in
        // that user's team; an empty nickname leaves the name unset.
        String token = server.store.byPhone(registered(recommender)).token;
        if (!nickname.isEmpty()) call("getUserEditNickName", "token", token, "nickname", nickname);
        return token;
    }

    @Test
    public void membersByLetterTheIndexBarAndAMembersRecords() throws Exception {
        String phone = loggedIn();
        String alice = member(phone, "Alice");
        member(phone, "李四");
        member(phone, "王五");
        // The eight Zoe members and the unnamed one add rows after W, so the list is long enough
        // for the W section to scroll to the top.
        for (int i = 0; i < 8; i++) member(phone, "Zoe" + i);
        member(phone, "");
        server.store.byToken(alice).balance = 500;
        // Alice buys card 1 with paytype 3 out of the 500 balance set just above; the records
        // screen later shows this as 购买银卡 with +100.00.
        call("getUserBuyCard", "token", alice, "cid", "1", "paytype", "3");
        // Sets Alice's pay password, starting from an empty old one, before she pays for an order.
        call("getUserSetPayPwd", "token", alice, "oldpwd", "", "newpwd", "654321");
        address(alice, "Alice", "北京市", true);
        String orderid = JsonParser.filterData(call("getOrderSubmit", "token", alice, "isimpay", "1", "count", "1", "id", "1", "eid", "1")).getString("orderid");
        call("getOrderPay", "token", alice, "orderid", orderid, "paytype", "1");

        UserTeamNewActivity activity = start(UserTeamNewActivity.class);
        assertEquals("我的团队", text(activity, R.id.centerTitle));
        RecyclerView list = activity.findViewById(R.id.recycleView);
        waitFor(() -> texts(list).contains("Alice"));
        // Each member contributes a section letter, the name and a further 1; 李四 and 王五 are placed
        // under L and W.
        assertEquals(Arrays.asList("A", "Alice", "1", "L", "李四", "1", "W", "王五", "1"), texts(list).subList(0, 9));

        View bar = activity.findViewById(R.id.indexBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Draws the bar onto an offscreen bitmap of its own size before any touch is sent to it.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        TextView hint = activity.findViewById(R.id.tvSideBarHint);
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 0, 0));
        // Moves down one pixel at a time from the top at x = 5 until the hint reads W, and stops
        // at the bar's height if it never does.
        for (int y = 0; y < bar.getHeight() && !hint.getText().toString().equals("W"); y++)
            bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 5, y, 0));
        assertEquals(View.VISIBLE, hint.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 5, 0, 0));
        // The rows are A(0), Alice(1), L(2), 李四(3), W(4), so releasing on W is expected to bring
        // position 4 to the top.
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 4);
        assertEquals("W", texts(list).get(0));
        // The hint shows only while the finger is down.
        assertEquals(View.GONE, hint.getVisibility());

        ((LinearLayoutManager) list.getLayoutManager()).scrollToPosition(0);
        // After scrolling back to the top, row 1 is Alice.
        tap(row(list, 1));
        // Starts the records screen from the intent that the member row fired.
        TeamTradingRecordsActivity records = start(TeamTradingRecordsActivity.class, nextStarted(activity));
        ViewGroup tabs = records.findViewById(R.id.stl_integral_main);
        assertEquals("充值记录", text(tabs.getChildAt(0)));
        RecyclerView recharges = fragment(records, TeamTradingRecordFragment.class).getView().findViewById(R.id.recycleView);
        waitFor(() -> texts(recharges).contains("购买银卡"));
        assertTrue(texts(recharges).contains("+100.00"));
        tap(tabs.getChildAt(1));
        // Looked up again after the tab tap to get the list that the second tab shows.
        RecyclerView orders = fragment(records, TeamTradingRecordFragment.class).getView().findViewById(R.id.recycleView);
        waitFor(() -> texts(orders).contains("+47.90"));
        assertTrue(texts(orders).get(0).startsWith("订单 "));

        // A fresh records screen built from the same intent and then recreated, as after a
        // configuration change, must still load the recharge tab and its 充值明细 label.
        View restored = fragment(Robolectric.buildActivity(TeamTradingRecordsActivity.class, records.getIntent()).setup().recreate().get(),
                TeamTradingRecordFragment.class).getView();
        waitFor(() -> texts(restored).contains("购买银卡"));
        assertEquals("充值明细", text(restored.findViewById(R.id.tv_name)));
    }
}
