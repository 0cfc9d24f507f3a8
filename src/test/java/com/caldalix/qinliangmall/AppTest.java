package com.caldalix.qinliangmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalix.qinliangmall.api.JsonParser;
import com.caldalix.qinliangmall.app.SharedUser;
import com.caldalix.qinliangmall.bean.User;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.user.fragment.UserFragment;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import mallserver.MallServer;

/** Base of the app's tests: the server stand-in up, and ways to wait for its answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Seeded from the clock, so separate runs start at different numbers. Within a run the counter
     * never repeats a value.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    protected static MallServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per test class, before any activity asks the server.
        server = MallServer.start();
    }

    /** Runs the main looper, with short sleeps for the server's answers, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // Real time, because answers arrive on other threads; idle() runs only what is already
        // posted.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle first, so the condition sees callbacks that were posted meanwhile.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so one met at the last moment still
            // passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The sleep lets background threads post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the latest toast says the text. */
    protected static void waitForToast(String text) {
        // Only the latest toast counts. A matching toast followed by another one never satisfies
        // this.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and visible; idle then runs what those posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // An explicit intent with no extras.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the system's permission request, the next screen the activity opened, as a user does: all granted, or all denied. */
    protected static void answerPermissions(Activity activity, boolean grant) {
        // The permission request must be the next started intent; with none, this throws.
        Intent request = nextStarted(activity);
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The app is granted the permissions too, so later permission checks agree with the
        // result.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // Delivered as the system does, with the names and results extras in an OK result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * Shared by all taps, so the spacing holds across views and activities.
     */
    private static long lastTap;

    /** Taps the view as a user does: xUtils' @Event drops a tap that comes within 300 ms of the one before. */
    protected static void tap(View view) {
        try {
            // 310 ms leaves 10 ms above xUtils' 300 ms window. The first tap waits for nothing,
            // since lastTap is 0.
            Thread.sleep(Math.max(0, lastTap + 310 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // performClick runs the listener at once; idle then runs what it posted.
        view.performClick();
        lastTap = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field as a user does: the field takes the focus (which Robolectric's activity keeps apart), then the text. */
    protected static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        // The activity does not follow the view's focus, so its current focus is set by hand.
        shadowOf(activity).setCurrentFocus(field);
    }

    /** Taps the 我的 tab (logged in) and answers the view of its UserFragment. */
    protected static View userTab(MainActivity activity) {
        // Position 4 must be the 我的 tab; reordering the tabs breaks this.
        return tab(activity, 4, UserFragment.class).getView();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Every text shown below the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // GONE and INVISIBLE views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Calls an endpoint of the server stand-in as the app would (a path from the root when it starts with "/"), and answers its body. */
    protected static String call(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Values are URL-encoded but keys are not. An odd number of arguments throws.
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // For example, "getUserLogin" is posted to /api/getUserLogin, and "/upload" goes to
        // /upload.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MallServer.PORT + (endpoint.startsWith("/") ? "" : "/api/") + endpoint).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST, with the form as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // A status of 400 or above makes getInputStream throw, which fails the caller.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With "\A" as the delimiter the whole body is one token; an empty body gives "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Registers a new user (password 123456) with the code the server issued, recommended by the phone given ("" for none); answers the phone. */
    protected static String registered(String recommender) throws Exception {
        String phone = newPhone();
        call("getUserSendCode", "phone", phone, "type", "2");
        // The code is read back from the server's store under phone + ":2", matching the type sent
        // above.
        call("getUserRegister", "phone", phone, "code", server.store.codes.get(phone + ":2"), "password", "123456", "recommenduser", recommender);
        return phone;
    }

    /** Registers a new user, logs in as the app does, and answers the phone. */
    protected static String loggedIn() throws Exception {
        String phone = registered("");
        String reply = call("getUserLogin", "phone", phone, "password", "123456");
        // Parsed from the reply's data object with Gson, the way the app parses a login.
        User user = new Gson().fromJson(JsonParser.filterData(reply).toString(), User.class);
        SharedUser sharedUser = new SharedUser(RuntimeEnvironment.getApplication());
        sharedUser.writeUserInfo(user);
        sharedUser.readUserInfo();
        return phone;
    }

    /** Adds an address through the server as the app sends it: the name's, in the province (its city too), default or not. */
    protected static void address(String token, String name, String province, boolean isDefault) throws Exception {
        // The city repeats the province name; the area, street and phone are fixed.
        call("getAddAddress", "token", token, "name", name, "phone", "13800000001", "province", province, "city", province,
                "area", "中心区", "location", "人民路1号", "isdefault", isDefault ? "1" : "0");
    }

    /** The logged-in user's token, for call(...). */
    protected static String token() {
        return User.getInstance().getToken();
    }

    /** The view of the list's row at the position, laid out as the screen shows it. */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> {
            // Scrolls and lays out again on each pass, since the row binds only once the adapter
            // has data.
            list.scrollToPosition(position);
            // A 1080 px width and up to 100000 px of height let the row be laid out off-screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // waitFor returned only once this holder existed.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the bottom tab at the position, and answers the fragment of the type that tab shows. */
    protected static <T extends Fragment> T tab(MainActivity activity, int position, Class<T> type) {
        // Every tab needs a custom view; without one, tap gets null and throws.
        tap(((TabLayout) activity.findViewById(R.id.bottom_tablayout)).getTabAt(position).getCustomView());
        return fragment(activity, type);
    }

    /** The fragment of the type that the activity shows (in a pager, the current page's). */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The visible hint picks the shown page when a pager holds several of this type.
            // Fragments never set otherwise default to visible.
            if (type.isInstance(f) && f.getUserVisibleHint()) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The shown text view under root that says exactly text, or null. */
    protected static TextView find(View root, String text) {
        // Hidden branches are not searched, and the first match in depth-first order wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** In the options picker shown last (other dialogs, such as the update prompt, may show over it), taps the row that says each text (a column each, from the left), then 确定. */
    protected static void pick(String... texts) {
        List<ViewGroup> pickers = new ArrayList<>();
        // A picker is recognised by shape: the content's first child holds a group whose first
        // child is a ListView.
        waitFor(() -> {
            pickers.clear();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
                if (dialog.isShowing() && root instanceof ViewGroup && ((ViewGroup) root).getChildAt(0) instanceof ViewGroup
                        && ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0) instanceof ListView) pickers.add((ViewGroup) root);
            }
            return !pickers.isEmpty();
        });
        // Dialogs shown later come later in this list.
        ViewGroup picker = pickers.get(pickers.size() - 1);
        for (int c = 0; c < texts.length; c++) {
            ListView column = (ListView) ((ViewGroup) picker.getChildAt(0)).getChildAt(c);
            for (int i = 0; i < column.getAdapter().getCount(); i++) {
                // Rows are matched by adapter item, not by view text. Every matching row is
                // clicked, so with duplicates the last one wins.
                if (texts[c].equals(column.getAdapter().getItem(i))) column.performItemClick(null, i, i);
            }
        }
        // The picker must show a 确定 view; otherwise tap gets null and throws.
        tap(find(picker, "确定"));
    }

    /** Pulls to refresh: the spinner shows and the screen's listener runs (on a device a view animation's end calls it; Robolectric runs none). */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // mListener is a private field of SwipeRefreshLayout, read by reflection. If it is
            // missing, the test fails with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // setRefreshing(true) does not call the listener, so the listener is called directly
            // as well.
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A small real PNG image, such as a photo a user picks. */
    protected static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 black image encoded by ImageIO on the JVM, not by Android.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A phone number no test has used yet. */
    protected static String newPhone() {
        // A counter value of 1234567 gives "13901234567": 11 digits starting 139, which
        // isAllMobileNumber accepts. The modulo keeps it to 8 digits.
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }
}
