/*
 * Follows a join request from the main screen's user tab through the identity form to the server,
 * then back to the tab showing the request under review. The helper photo plays the part of the
 * photo picker: it checks which picker the activity opened and returns a chosen file as its
 * result. The main activity is paused while the form is on top and resumed at the end, after which
 * the tab must show the new state.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

public class AuthenticationTest extends AppTest {
    /** Hands back the photo as the picker that the activity opened does. */
    private static void photo(Activity activity, File file) {
        // Takes the picker intent the last click started; the SELECTED_PHOTOS list holds one path,
        // the file the test wrote.
        Intent picker = nextStarted(activity);
        assertEquals("me.iwf.photopicker.PhotoPickerActivity", picker.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<>();
        photos.add(file.getPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
    }

    @Test
    public void joinRequestIsHeldAndTheUserTabShowsUnderReview() throws Exception {
        String phone = loggedIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Permissions asked by the main screen are declined; the tab must still show its join
        // label.
        answerPermissions(main.get(), false);
        View tab = userTab(main.get());
        waitFor(() -> "加入我们".equals(text(tab.findViewById(R.id.tv_join_state))));
        tap(tab.findViewById(R.id.tv_join_state));
        // Paused while the form covers it; resumed after the submission.
        main.pause();
        UserAuthenticationActivity activity = start(UserAuthenticationActivity.class, nextStarted(main.get()));
        assertEquals(phone, text(activity, R.id.et_user_phone));

        click(activity, R.id.et_user_city);
        pick("广东省", "深圳市", "南山区");
        assertEquals("广东省深圳市南山区", text(activity, R.id.et_user_city));
        type(activity, R.id.et_user_name, "李青");

        click(activity, R.id.nice_spinner_sex);
        // Item 1 of the sex list shows as female; the held request has 0 for sex, as the check at
        // the end shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(activity, R.id.nice_spinner_sex));
        type(activity, R.id.et_user_address, "科技园1号");
        type(activity, R.id.et_user_work, "教师");
        click(activity, R.id.cb_auth_agree);

        File file = File.createTempFile("idcard", ".png");
        Files.write(file.toPath(), png());
        click(activity, R.id.iv_fore_img);
        // A refused permission opens no picker; after granting it, the same click opens one.
        answerPermissions(activity, false);
        assertNull(nextStarted(activity));
        click(activity, R.id.iv_fore_img);
        answerPermissions(activity, true);
        photo(activity, file);
        click(activity, R.id.iv_back_img);
        photo(activity, file);
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_back_img)).getDrawable());

        // Eighteen digits are refused; the same digits with X as the last character pass.
        type(activity, R.id.et_user_idcard, "440305199001011234");
        click(activity, R.id.tv_authentication);
        assertEquals("身份证号格式不正确!", latestToast());
        type(activity, R.id.et_user_idcard, "44030519900101123X");
        click(activity, R.id.tv_authentication);
        waitFor(activity::isFinishing);
        assertEquals("提交成功，请等待审核", latestToast());
        // The store keeps the request fields the server received for this phone, the front photo
        // as Base64 of the file's bytes.
        Map<String, String> held = server.store.byPhone(phone).identificationRequest;
        assertEquals("广东省/深圳市/南山区/0/教师/44030519900101123X",
                held.get("province") + "/" + held.get("city") + "/" + held.get("area") + "/" + held.get("sex") + "/" + held.get("job") + "/" + held.get("idcard"));
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())), held.get("frontcard"));

        main.resume();
        // Once the main screen resumes, the tab must show the request under review.
        waitFor(() -> "审核中".equals(text(tab.findViewById(R.id.tv_join_state))));
    }
}
