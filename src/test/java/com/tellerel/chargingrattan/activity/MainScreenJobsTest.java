/*
 * Drives the main-screen flows through Robolectric against the shared server from AppTestBase.
 * Each test signs a user in or stores login info, then launches a screen and clicks views by id.
 * It then launches the Intent that the click started and checks that screen's title or extras.
 * Server state is set up through the call, deposit and server helpers before the screens read it,
 * so that order matters. The private helpers at the end feed key and touch events, pulls and edge
 * drags straight into an activity or list, and frame advances the main looper so that
 * layout-dependent checks see laid-out views.
 */
package com.tellerel.chargingrattan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tellerel.chargingrattan.AppTestBase;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.service.ChargingPushIntentService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.tellerel.chargingrattan.zxing.activity.CaptureActivity;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.UmengRegistrar;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Main screen jobs: the main screen, messages, push, settings, feedback, help, the static pages and swipe back. */
public class MainScreenJobsTest extends AppTestBase {

    /**
     * Each button id in ids pairs with the title at the same index in titles, so both arrays must
     * grow together. The scan and one-key buttons are checked apart because they start
     * CaptureActivity with a type extra, not a titled screen. The two back presses check the exit
     * rule: the first only shows the toast, and the second moves the task back while the activity
     * is left unfinished.
     */
    @Test
    public void mainButtonsOpenTheirScreensAndBackTwiceLeaves() throws Exception {
        // The stored login makes LoginActivity forward to MainActivity, so the main screen is
        // reached the same way the app reaches it on start.
        loggedInUser();
        MainActivity main = launch(waitForStarted(launch(LoginActivity.class)));
        int[] ids = {R.id.btn_device_query, R.id.btn_my_wallet, R.id.btn_charge_record, R.id.btn_join_us,
                R.id.btn_my_info, R.id.btn_setting, R.id.iv_right_button};
        String[] titles = {"设备查询", "我的钱包", "充电记录", "加入我们", "我的资料", "设置", "消息中心"};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            // For example, i = 0 clicks btn_device_query and expects the started screen's tv_title
            // to read 设备查询; i = 6 is the bell, which must open the message center.
            assertEquals(titles[i], text(launch(waitForStarted(main)), R.id.tv_title));
        }
        click(main, R.id.iv_charge);
        Intent scan = waitForStarted(main);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Both buttons start the same scanner and are told apart only by the type extra:
        // "charging" here, "finish_charging" for the one-key button.
        assertEquals("charging", scan.getStringExtra("type"));
        click(main, R.id.iv_one_key_take);
        assertEquals("finish_charging", waitForStarted(main).getStringExtra("type"));

        back(main);
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        // After one press the task must still be in front; only the second press moves it back,
        // and the activity is not finished, so the app stays alive behind.
        assertFalse(shadowOf(main).isTaskMovedToBack());
        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    /**
     * Eleven charges are started and unplugged, so the alarms overflow one page of ten. The first
     * load shows alarms 2 to 11 with the oldest at the top, one pull adds alarm 1 above them, and
     * a second pull finds nothing more. The newest alarm, fetched from the server before the
     * screen opens, is what the last row's detail must show.
     */
    @Test
    public void alarmsListNewestLastPullLoadsOlderAndARowOpensItsDetail() throws Exception {
        String token = loggedInUser().getString("token");
        // Funds the account before a charge is started on each outlet.
        deposit(token, 100);
        for (int i = 1; i <= 11; i++) {
            // i = 2 formats to "10020001", which the list shows as A02-1; i = 11 gives "10110001",
            // shown as A11-1.
            String outlet = String.format("1%03d0001", i);
            call("/start_charging/" + outlet + "/", token, new JSONObject());
            server.unplug(outlet);
        }
        // The first element this query returns is kept as newest; its fields are compared later
        // with the detail screen opened from the last row.
        JSONObject newest = call("/my_alarm_message/0/1/", token, null).getJSONArray("data").getJSONObject(0);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as after the user's tap on the bell
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_right_button);
        MessageCenterActivity center = launch(waitForStarted(main));
        ListView lv = (ListView) center.findViewById(R.id.lv_messages);
        waitFor(() -> lv.getCount() == 11); // header + the first page of ten
        // Row 0 is the header, so rows 1 to 10 hold the first page; alarm 1 is absent until the
        // pull.
        assertEquals("插座编号：A02-1", row(lv, 1));
        assertEquals("插座编号：A11-1", row(lv, 10));
        // The frame lets the list lay out before its last visible position is read; position 10
        // means it opens scrolled down to the newest row.
        frame();
        assertEquals(10, lv.getLastVisiblePosition());

        pull(lv);
        // The older page is inserted above: the count goes from 11 to 12, A01-1 becomes row 1 and
        // A11-1 moves to row 11.
        waitFor(() -> lv.getCount() == 12);
        assertEquals("插座编号：A01-1", row(lv, 1));
        assertEquals("插座编号：A11-1", row(lv, 11));
        pull(lv);
        // With nothing older, only the toast appears and the list keeps its 12 entries.
        waitForToast("没有更多消息了~");
        assertEquals(12, lv.getCount());

        // Position 11 is the last row, the newest alarm, so its detail must match the server copy
        // fetched earlier.
        lv.performItemClick(null, 11, 11);
        Activity detail = launch(waitForStarted(center));
        String date = newest.getString("alarm_date");
        // alarm_date has a T between date and time: the exception time shows only the part after
        // T, and the creation time shows the whole value with the T replaced by a space.
        assertEquals(date.split("T")[1], text(detail, R.id.tv_exception_time));
        assertEquals(date.replace("T", " "), text(detail, R.id.tv_create_time));
        assertEquals(newest.optString("charged_time"), text(detail, R.id.tv_duration));
        assertEquals("您的充电插头被拔，车辆可能被偷", text(detail, R.id.tv_reason));
    }

    /**
     * The registration id obtained at app start is followed along three paths. The push service
     * stores it as device_token in the SystemInfo preferences, and registering a new account sends
     * it to the server. Logging in an account that was registered without it stores it in the
     * login info. Between these, a push message must post one notification whose PendingIntent
     * opens the message center.
     */
    @Test
    public void pushTokenIsKeptAndSentAndAPushOpensTheMessageCenter() throws Exception {
        // The first service the application started is the push registration.
        Intent reg = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChargingPushIntentService.class.getName(), reg.getComponent().getClassName());
        String token = UmengRegistrar.getRegistrationId(app());
        assertNotNull(token);
        // Running the service with the registration Intent stores the id; waitFor polls until the
        // preference holds it.
        Robolectric.buildService(ChargingPushIntentService.class, reg).create().startCommand(0, 1);
        waitFor(() -> token.equals(app().getSharedPreferences("SystemInfo", 0).getString("device_token", null)));

        String msg = new JSONObject().put("title", "充电提醒").put("text", "插头被拔出").toString();
        // A JSON message with title and text, passed as EXTRA_MESSAGE, must raise exactly one
        // notification carrying the text.
        Robolectric.buildService(ChargingPushIntentService.class,
                new Intent().putExtra(UmengBaseIntentService.EXTRA_MESSAGE, msg)).create().startCommand(0, 2);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("插头被拔出", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the notification's PendingIntent starts the activity it wraps, which is read back
        // from the application's started activities.
        n.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), open.getComponent().getClassName());

        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity register = launch(waitForStarted(login));
        String tel = newPhone();
        type(register, R.id.et_mobile, tel);
        click(register, R.id.btn_get_check_code);
        // The check code is read from the server once it has been sent, so the form is filled as a
        // user reading the SMS would fill it.
        waitFor(() -> server.smsCode(tel) != null);
        type(register, R.id.et_check_code, server.smsCode(tel));
        type(register, R.id.et_password, "secret1");
        click(register, R.id.btn_register);
        waitFor(register::isFinishing);
        JSONObject pair = new JSONObject().put("username", tel).put("password", "secret1");
        // An API login for the new account returns its stored device_token, which must be the
        // registration id.
        assertEquals(token, call("/user_login/", null, pair).getJSONObject("data").getString("device_token"));
        String other = newPhone(); // registered without a token: the app's login sends it
        registerAndLogin(other, "secret1", false);
        type(login, R.id.et_mobile, other);
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // The login info stored after the app's own login must hold the registration id as
        // device_token.
        assertEquals(token, SharedPreferencesUtil.getUserLoginInfo(app()).get("device_token"));
    }

    /**
     * The counter shows what is left of a 500-character limit: typing the four characters 充电很快
     * leaves 496. An empty submit only shows a toast; a sent one shows a toast and finishes the
     * screen.
     */
    @Test
    public void feedbackCountsLeftRefusesEmptyAndClosesWhenSent() throws Exception {
        loggedInUser();
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.btn_feedback);
        FeedbackActivity feedback = launch(waitForStarted(settings));
        click(feedback, R.id.btn_submit);
        assertEquals("请输入您要反馈的内容~", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_content, "充电很快");
        assertEquals("您还可以输入496字", text(feedback, R.id.tv_count));
        click(feedback, R.id.btn_submit);
        waitForToast("反馈意见已提交,感谢您的反馈~");
        assertTrue(feedback.isFinishing());
    }

    /**
     * Help opens the flow page, dials the contact number with ACTION_CALL and opens the WeChat
     * page; About us is opened from the settings screen itself.
     */
    @Test
    public void helpOpensTheFlowCallsUsAndOpensTheWeChatPage() throws Exception {
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.btn_help);
        HelpActivity help = launch(waitForStarted(settings));
        click(help, R.id.btn_about_charging_flow);
        assertEquals("充电流程", text(launch(waitForStarted(help)), R.id.tv_title));
        click(help, R.id.btn_contact_us);
        Intent dial = waitForStarted(help);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:051200000000", dial.getDataString());
        click(help, R.id.btn_official_wx);
        assertEquals("官方微信", text(launch(waitForStarted(help)), R.id.tv_title));
        click(settings, R.id.btn_about_us);
        assertEquals("关于我们", text(launch(waitForStarted(settings)), R.id.tv_title));
    }

    /**
     * As a worked example, take a width of 1000 px. A drag from x=300 starts outside the 250-px
     * edge zone and is ignored. One from x=2 released at 250 falls short of the 333-px third. One
     * released at 600 closes the screen. MainActivity and LoginActivity ignore that same closing
     * drag.
     */
    @Test
    public void aDragFromTheLeftEdgePastAThirdClosesExceptOnMainAndLogin() {
        AboutUsActivity about = launch(AboutUsActivity.class);
        int w = about.getResources().getDisplayMetrics().widthPixels;
        drag(about, w * 0.3f, w * 0.95f); // starts outside the edge (a quarter)
        drag(about, 2, w * 0.25f); // released before a third
        assertFalse(about.isFinishing());
        drag(about, 2, w * 0.6f);
        assertTrue(about.isFinishing());
        Activity[] stay = {launch(MainActivity.class), launch(LoginActivity.class)};
        for (Activity a : stay) {
            drag(a, 2, w * 0.6f);
            assertFalse(a.isFinishing());
        }
    }

    /**
     * Both the down and the up event are sent, so handlers on either half of the key press see it.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Builds the row view afresh from the adapter, with no convertView, and reads its outlet text;
     * positions count the header as 0.
     */
    private static String row(ListView lv, int position) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_outlet_client_no))
                .getText().toString();
    }

    /** Lets the screen lay itself out. */
    private static void frame() {
        // Runs the main-looper tasks that fall due within the next 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The user scrolls to the top, then pulls the list down and lets go. */
    private static void pull(ListView lv) {
        // The list may sit scrolled to its newest row, so it is moved to the top and laid out
        // first; the assert fails here, not in a later waitFor, if the top is not reached.
        lv.setSelection(0);
        frame();
        assertEquals(0, lv.getFirstVisiblePosition());
        // One 390-px downward move, from y=10 to y=400, then a release at the same spot.
        touch(lv, MotionEvent.ACTION_DOWN, 0, 10);
        touch(lv, MotionEvent.ACTION_MOVE, 0, 400);
        touch(lv, MotionEvent.ACTION_UP, 0, 400);
    }

    /**
     * y stays at 100, so the gesture runs only horizontally from fromX to toX.
     */
    private static void drag(Activity a, float fromX, float toX) {
        touch(a, MotionEvent.ACTION_DOWN, fromX, 100);
        touch(a, MotionEvent.ACTION_MOVE, toX, 100);
        touch(a, MotionEvent.ACTION_UP, toX, 100);
    }

    /**
     * Events are built with zero down and event times and no meta state. Any target that is not an
     * Activity is cast to ListView. The event is recycled after dispatch, which returns it to
     * MotionEvent's pool.
     */
    private static void touch(Object target, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        if (target instanceof Activity) ((Activity) target).dispatchTouchEvent(e);
        else ((ListView) target).dispatchTouchEvent(e);
        e.recycle();
    }
}
