/*
 * Covers the address book: the list setting a default, deleting after a confirm dialog and opening
 * edit and add; the add screen's checks and region picker; and editing or deleting from the edit
 * screen while the list stays open beneath it. Addresses are seeded at the server with the
 * inherited address helper, and list contents are read as the texts of the recycler view's rows.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class AddressTest extends AppTest {

    /**
     * Flattens the rows to their texts, so a check can look for a name or a whole address line.
     */
    private static List<String> list(UserAddressMangeActivity activity) {
        return texts(activity.findViewById(R.id.recycleView));
    }

    /**
     * In these tests row 0 holds the add-new control and seeded addresses start at row 2 in
     * seeding order, so the first is row 2 and the second row 3.
     */
    private static View row(Activity activity, int position) {
        return row((RecyclerView) activity.findViewById(R.id.recycleView), position);
    }

    @Test
    public void listSetsDefaultDeletesAfterTheConfirmAndOpensEditAndAdd() throws Exception {
        loggedIn();
        // The first address is seeded as the default, the second not.
        address(token(), "张三", "北京市", true);
        address(token(), "李四", "北京市", false);
        UserAddressMangeActivity activity = start(UserAddressMangeActivity.class);
        waitFor(() -> list(activity).contains("李四"));
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.iv_default_icon).getVisibility());

        // Tapping the set icon on row 3 moves the default mark there and clears it from row 2 once
        // the server answers.
        tap(row(activity, 3).findViewById(R.id.iv_default_set_icon));
        waitFor(() -> row(activity, 3).findViewById(R.id.iv_default_icon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.iv_default_icon).getVisibility());

        tap(row(activity, 2).findViewById(R.id.iv_delete_icon));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog; the second delete is confirmed and removes the first
        // address, after which the remaining one moves up to row 2.
        tap(confirm.findViewById(R.id.tv_cancle));
        assertFalse(confirm.isShowing());
        tap(row(activity, 2).findViewById(R.id.iv_delete_icon));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_accounts));
        waitFor(() -> !list(activity).contains("张三"));
        assertEquals("删除成功", latestToast());

        tap(row(activity, 2).findViewById(R.id.iv_edit_icon));
        Intent edit = nextStarted(activity);
        assertEquals(UserAddAddressActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes the address id as aid, above zero; add passes none, so the default 0 comes
        // back.
        assertTrue(edit.getIntExtra("aid", 0) > 0);
        tap(row(activity, 0).findViewById(R.id.tv_addnew));
        assertEquals(0, nextStarted(activity).getIntExtra("aid", 0));
    }

    @Test
    public void addWithTheRegionPickerAfterAWrongPhone() throws Exception {
        loggedIn();
        UserAddAddressActivity activity = start(UserAddAddressActivity.class);
        type(activity, R.id.et_count, "赵六");
        // A seven-digit phone with no region yet, so the first save reports the form incomplete.
        type(activity, R.id.et_phone, "1380000");
        type(activity, R.id.et_location, "世纪大道8号");
        click(activity, R.id.tv_save);
        assertEquals("信息未填写完整!", latestToast());

        click(activity, R.id.et_city);
        // pick answers the province, city and district choices; the field shows the three joined
        // with no separator.
        pick("上海市", "上海市", "浦东新区");
        assertEquals("上海市上海市浦东新区", text(activity, R.id.et_city));

        click(activity, R.id.tv_save);
        // With every field filled, the phone format check is reached.
        assertEquals("手机号格式不正确!", latestToast());
        type(activity, R.id.et_phone, "13800000004");
        ((CheckBox) activity.findViewById(R.id.cb_default)).setChecked(true);
        click(activity, R.id.tv_save);
        waitFor(activity::isFinishing);
        assertEquals("添加成功", latestToast());
        String saved = call("getAddressList", "token", token());
        // The saved address is checked in the server's raw list for district and default flag; the
        // list text is the failure message.
        assertTrue(saved, saved.contains("\"area\":\"浦东新区\"") && saved.contains("\"isDefault\":true"));
    }

    @Test
    public void editLoadsAndSaves() throws Exception {
        loggedIn();
        address(token(), "钱七", "北京市", true);
        UserAddressMangeActivity list = start(UserAddressMangeActivity.class);
        waitFor(() -> list(list).contains("钱七"));
        tap(row(list, 2).findViewById(R.id.iv_edit_icon));
        UserAddAddressActivity activity = start(UserAddAddressActivity.class, nextStarted(list));
        // The edit screen loads the address named by aid, so the wait covers that load; the title
        // switches to edit mode and the region shows the seeded one as the server stored it.
        waitFor(() -> text(activity, R.id.et_count).equals("钱七"));
        assertEquals("编辑地址", text(activity, R.id.centerTitle));
        assertEquals("北京市中心区", text(activity, R.id.et_city));
        type(activity, R.id.et_location, "中关村2号");
        click(activity, R.id.tv_save);
        waitFor(activity::isFinishing);
        // The list left open below refreshes to show the region and new street joined.
        waitFor(() -> list(list).contains("北京市中心区中关村2号"));
    }

    @Test
    public void deleteOnTheEditScreenLeavesTheOpenList() throws Exception {
        loggedIn();
        address(token(), "孙八", "北京市", true);
        UserAddressMangeActivity list = start(UserAddressMangeActivity.class);
        waitFor(() -> list(list).contains("孙八"));
        tap(row(list, 2).findViewById(R.id.iv_edit_icon));
        UserAddAddressActivity activity = start(UserAddAddressActivity.class, nextStarted(list));
        waitFor(() -> text(activity, R.id.et_count).equals("孙八"));
        // tv_accounts is the edit screen's delete control and also the confirm button of the
        // dialog it opens.
        click(activity, R.id.tv_accounts);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_accounts));
        waitFor(activity::isFinishing);
        // The still-open list drops the address without being restarted.
        waitFor(() -> !list(list).contains("孙八"));
    }
}
