package com.caldalix.qinliangmall.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.api.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import mallserver.Store;

/** Shared set-up of the order tests: buyers with an address, orders made, paid and shipped through the stand-in. */
public abstract class OrderTest extends AppTest {
    /** A logged-in user; with a default address in the province unless it is null. */
    protected static Store.Account buyer(String province) throws Exception {
        Store.Account a = server.store.byPhone(loggedIn());
        // With a null province the account has no address, and order() cannot be used on it.
        if (province != null) {
            address(a.token, "张三", province, true);
        }
        return a;
    }

    /** An order of one product sent as OrderComfimActivity sends it (邮政EMS); answers its id. */
    protected static String order(Store.Account a, String pid, int count) throws Exception {
        String reply = call("getOrderSubmit", "token", a.token, "isimpay", "1", "count", String.valueOf(count), "id", pid,
                "aid", String.valueOf(a.addresses.get(0).id), "eid", "3", "userebate", "0", "usereturnmoney", "0", "cardpay", "0");
        return JsonParser.filterData(reply).getString("orderid");
    }

    /** Pays the order from a balance given for it. */
    protected static void pay(Store.Account a, String orderid) throws Exception {
        // 1000 more covers any order these tests make.
        a.balance += 1000;
        // A pay password is set, since balance pay without one only asks to set it.
        a.payPassword = "123456";
        call("getOrderPay", "token", a.token, "orderid", orderid, "paytype", "1");
    }

    /** The stand-in's back office ships a paid order. */
    protected static void ship(String orderid) throws Exception {
        call("/admin/ship", "orderid", orderid);
    }

    /** The screen the activity opened next, with the order id it was given: "class:orderid". */
    protected static String next(Activity activity) {
        Intent next = nextStarted(activity);
        return next.getComponent().getClassName() + ":" + next.getStringExtra("orderid");
    }

    protected static int state(Store.Account a, String orderid) throws Exception {
        // Each call fetches the order again, so it sees what the screens changed.
        return JsonParser.filterData(call("getOrderItem", "token", a.token, "orderid", orderid)).getInt("state");
    }

    protected static String orderno(Store.Account a, String orderid) throws Exception {
        return JsonParser.filterData(call("getOrderItem", "token", a.token, "orderid", orderid)).getString("orderno");
    }

    /** The first shown view with the id in the rows of the list, or null. */
    protected static View shown(View list, int id) {
        ViewGroup rows = (ViewGroup) list;
        // Only rows laid out as children are searched, and a hidden match is skipped, so the first
        // row that shows the view wins.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    /** Every text of the dialog shown last. */
    protected static List<String> dialogTexts() {
        // The decor view covers the dialog's whole window, title and buttons too.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    protected static void waitForDialog(String text) {
        // Checks for a dialog first, since dialogTexts needs one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains(text));
    }

    /** Clicks a view of the dialog shown last. */
    protected static void dialogClick(int id) {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Clicks the row of the list that shows the text. */
    protected static void clickRow(View list, String text) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (find(rows.getChildAt(i), text) != null) {
                tap(rows.getChildAt(i));
                return;
            }
        }
        // Fails with the text rather than tapping nothing.
        throw new AssertionError("no row shows " + text);
    }
}
