/*
 * Checks the avatar flow on the settings screen: a dialog choice starts the camera or the gallery,
 * its result goes on to a crop, and only a completed crop uploads. Robolectric runs neither app,
 * so the test reads each intent started for a result, writes the image where the intent asked, and
 * feeds a result back with receiveResult. A cancelled crop must leave the server's avatar empty; a
 * completed one stores a jpg URL that the local user and the image view then show.
 */
package com.caldalix.qinliangmall.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.bean.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class AvatarTest extends AppTest {
    /** Picks the dialog's choice and answers what the activity then asked of the camera or gallery. */
    private static IntentForResult choose(Activity activity, int choice) {
        click(activity, R.id.user_info_userAvatar);
        // choice is the id of a button in the dialog the avatar click shows.
        tap(ShadowDialog.getLatestDialog().findViewById(choice));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Writes the image where the intent asked for it, as the camera or the crop does. */
    private static void writeOutput(IntentForResult asked) throws Exception {
        // EXTRA_OUTPUT is read as a Uri and its path used as a file path; parent folders are made
        // first because the write fails without them.
        File file = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png());
    }

    @Test
    public void takenOrPickedPhotoIsCroppedUploadedAndShown() throws Exception {
        loggedIn();
        UserAccountSettingActivity activity = start(UserAccountSettingActivity.class);
        // The loading layout going away marks the screen ready before the avatar is clicked.
        waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        IntentForResult camera = choose(activity, R.id.tv_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writeOutput(camera);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop must work on the very file the camera wrote.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // A cancelled crop uploads nothing, so the avatar at the server stays empty.
        assertEquals("", server.store.byPhone(User.getInstance().getPhone()).headImg);

        IntentForResult gallery = choose(activity, R.id.tv_pick_photo);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery returns a content Uri, which the crop must receive as its data unchanged.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        writeOutput(crop);
        // A completed crop: the file at its output is what gets uploaded.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitForToast("头像修改成功");
        String url = server.store.byPhone(User.getInstance().getPhone()).headImg;
        // The server's URL ends in .jpg; the local user takes it, then Glide loads it into the
        // avatar view.
        assertTrue(url.endsWith(".jpg"));
        waitFor(() -> url.equals(User.getInstance().getHeadImg()));
        ImageView avatar = activity.findViewById(R.id.user_info_userAvatar);
        waitFor(() -> avatar.getDrawable() instanceof GlideDrawable);
    }
}
