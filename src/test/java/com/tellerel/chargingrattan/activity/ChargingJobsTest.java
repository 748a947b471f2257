/*
 * Covers charging through the app against the shared StubServer. Tests fund a user with deposit
 * and start or cancel charges directly on the server to set the scene. They then drive the scan,
 * code entry, fee, record and nearby-station screens. A scan is simulated by pushing a frame that
 * holds a QR code into the capture screen's camera. Confirmations click the positive button of the
 * latest dialog. Charges a test leaves running are cancelled at its end, because the server is
 * shared by all tests.
 */
package com.tellerel.chargingrattan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tellerel.chargingrattan.AppTestBase;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.adapter.ChargingRecordAdapter;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.tellerel.chargingrattan.tools.TimeUtils;
import com.tellerel.chargingrattan.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Charging jobs: scan, fee, start, end, nearby stations, charging records. */
public class ChargingJobsTest extends AppTestBase {

    @Test
    public void scanToCharge() throws Exception {
        String token = loggedInUser().getString("token");
        deposit(token, 5);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_charge);
        CaptureActivity capture = launch(waitForStarted(main));
        Camera camera = scan(capture, null); // 无码的帧：继续扫描
        // Idling lets the frame's decode run; a frame without a code must start nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(capture).getNextStartedActivity());
        scan(capture, "10120001");
        // A decoded code releases the camera and closes the capture screen.
        assertTrue(shadowOf(camera).isReleased() && capture.isFinishing());
        Intent fee = waitForStarted(capture);
        assertEquals("10120001", fee.getStringExtra("result"));
        // Confirming must show the wait toast and then send the user home.
        ChargingStandardActivity page = start(fee, "请稍等");
        assertEquals("每小时1.20元，按实际充电时长计费", text(page, R.id.tv_fee_desc));
        Intent home = waitForStarted(page);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the existing main screen instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // On the server the outlet now charges, with charged_state 2.
        assertEquals("2", running(token).getJSONObject(0).getString("charged_state"));
        // Cancelled so no charge is left running on the shared server.
        call("/cancel_charging/10120001/", token, null);
    }

    @Test
    public void typeTheCode() throws Exception {
        loggedInUser();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(app(), CaptureActivity.class).putExtra("type", "charging")).setup();
        CaptureActivity capture = controller.get();
        Camera camera = scan(capture, null);
        // The empty-frame scan above gave the test the camera, which is checked after the pause.
        click(capture, R.id.tv_input_code);
        InputCodeActivity input = launch(waitForStarted(capture));
        controller.pause(); // 输入页盖住扫码页：相机释放
        assertTrue(shadowOf(camera).isReleased());
        // An empty code is refused with a toast and starts nothing.
        click(input, R.id.btn_ok);
        waitForToast("请输入充电桩编码");
        assertNull(shadowOf(input).getNextStartedActivity());
        type(input, R.id.et_code, "10010002");
        click(input, R.id.btn_ok);
        ChargingStandardActivity page = launch(waitForStarted(input));
        // The fee text arrives with the server reply, so the test waits for it before checking the
        // button label.
        waitFor(() -> text(page, R.id.tv_fee_desc).equals("每小时1.00元，按实际充电时长计费"));
        assertEquals("确认充电", text(page, R.id.btn_ok));
    }

    @Test
    public void startRefusals() throws Exception {
        String token = loggedInUser().getString("token");
        // With 1 yuan, 10030001 can start, while 10030002 is refused as short of balance.
        deposit(token, 1);
        // 未知插座：取不到收费规则，按钮只重新获取，不会确认充电
        ChargingStandardActivity unknown = launch(fee("99999999"));
        // Waits for the loading dialog to close after the failed lookup.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(unknown, R.id.tv_fee_desc));
        assertEquals("获取收费规则", text(unknown, R.id.btn_ok));
        click(unknown, R.id.btn_ok);
        // Tapping the retry label fetches again instead of opening a confirm dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Too little balance: a toast, and no activity is started.
        assertNull(shadowOf(start(fee("10030002"), "账号余额不足，请充值~")).getNextStartedActivity());
        // Started on the server, so the app's attempt at the same outlet is refused as already
        // charging.
        call("/start_charging/10030001/", token, null);
        start(fee("10030001"), "插座正在充电中~");
        // A second outlet is refused because the balance can't cover both at once, which leaves
        // one running charge.
        start(fee("10030004"), "账户余额不足支持如此多设备同时充电~");
        assertEquals(1, running(token).length());
        call("/cancel_charging/10030001/", token, null);
    }

    @Test
    public void endChargeByScan() throws Exception {
        String token = loggedInUser().getString("token");
        deposit(token, 3);
        // Two running charges give the records list two rows.
        call("/start_charging/10080001/", token, null);
        call("/start_charging/10090003/", token, null);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_one_key_take);
        CaptureActivity capture = launch(waitForStarted(main));
        scan(capture, "10080001");
        Intent records = waitForStarted(capture);
        // The records page opens on current charges; the default of true makes a missing extra
        // fail.
        assertFalse(records.getBooleanExtra("isHistory", true));
        ChargingRecordActivity page = launch(records);
        ListView lv = page.findViewById(R.id.lv_charging_record);
        waitFor(() -> rows(lv) == 2);
        call("/cancel_charging/10080001/", token, null); // 已在别处结束
        // Ending a charge that is already over shows a toast and keeps the page open.
        end(lv, 0, "插座未在充电~");
        assertFalse(page.isFinishing());
        // Ending the last running charge closes the page.
        end(lv, 1, "解除成功，请取车~");
        assertTrue(page.isFinishing());
        assertEquals(0, running(token).length());
    }

    @Test
    public void chargingRecords() throws Exception {
        String token = loggedInUser().getString("token");
        deposit(token, 2);
        // Eleven finished charges and one running one make twelve history records.
        charge(token, "10040001");
        for (int i = 0; i < 10; i++) charge(token, "10070002");
        call("/start_charging/10070003/", token, null);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btn_charge_record);
        MyChargingRecordActivity page = launch(waitForStarted(main));
        TabLayout tab = page.findViewById(R.id.tab);
        assertEquals(2, tab.getTabCount());
        assertEquals("历史记录", tab.getTabAt(0).getText().toString());
        assertEquals("正在充电", tab.getTabAt(1).getText().toString());
        // Both tabs hold a list with the same id, so each list is looked up inside its own
        // fragment's view.
        ListView history = tabView(page, 0).findViewById(R.id.lv_charging_record);
        ListView now = tabView(page, 1).findViewById(R.id.lv_charging_record);
        // The first page shows ten history rows, and the running tab shows one.
        waitFor(() -> rows(history) == 10 && rows(now) == 1);
        assertEquals("充电成功", text(row(history, 0), R.id.tv_charging_status));
        assertEquals("充电中", text(row(history, 9), R.id.tv_charging_status)); // 最新的在底部
        // Pulling down loads the two older records at the top, making twelve.
        pull(history);
        waitFor(() -> rows(history) == 12);
        // The top row now shows the oldest record's location.
        assertEquals("杭州市拱墅区湖墅南路200号", text(row(history, 0), R.id.tv_charging_location));
        pull(history);
        // A further pull finds nothing older and shows a toast instead.
        waitForToast("没有更多纪录了~");
        // Ending the one running charge closes the records page.
        end(now, 0, "请稍等");
        assertTrue(page.isFinishing());
        assertEquals(0, running(token).length());
    }

    @Test
    public void emptyHistoryShowsEmptyPage() throws Exception {
        loggedInUser();
        View v = tabView(launch(MyChargingRecordActivity.class), 0);
        // A new user has no history, so the empty layout replaces the list.
        waitFor(() -> v.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无记录，快去充电吧！", text(v, R.id.tv_empty_des));
        assertEquals(View.GONE, v.findViewById(R.id.lv_charging_record).getVisibility());
    }

    @Test
    public void nearbyStations() throws Exception {
        loggedInUser();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btn_device_query);
        NearbyDevicesActivity page = launch(waitForStarted(main));
        ListView lv = page.findViewById(R.id.lv_location);
        // Ten stations on the first page.
        waitFor(() -> rows(lv) == 10);
        assertEquals("", text(page, R.id.xlistview_header_time)); // 从未刷新过
        // Loading stored the refresh time in the app's preferences.
        long refreshed = SharedPreferencesUtil.getDeviceLastRefreshTime(app());
        assertTrue(refreshed > 0);
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // 加载更多
        // The extra page adds two stations and removes the footer, so nothing more is offered.
        waitFor(() -> rows(lv) == 12);
        assertEquals(0, lv.getFooterViewsCount());
        // The search button swaps the title for a search field.
        click(page, R.id.iv_right_button);
        EditText et = page.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, et.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_title).getVisibility());
        // Searching with an empty field is refused.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请输入要查询的地名~");
        et.setText("滨江");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two stations match, each naming the district in its name or address.
        waitFor(() -> rows(lv) == 2);
        for (int i = 0; i < 2; i++) {
            View r = row(lv, i);
            assertTrue((text(r, R.id.tv_community_name) + text(r, R.id.tv_community_address)).contains("滨江"));
        }
        // The list header now shows the earlier refresh time in this format.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(refreshed)),
                text(page, R.id.xlistview_header_time));
        click(page, R.id.tv_right_title); // 取消
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, et.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_right_button).getVisibility());
    }

    @Test
    public void timeRules() {
        // 3725 s is 1 h, 2 min (120 s) and 5 s. Whole hours keep zero minutes and seconds, and
        // fractions are dropped: 5.9 gives 5 s.
        assertEquals("1小时2分5秒", TimeUtils.formatSecond(3725));
        assertEquals("2小时0分0秒", TimeUtils.formatSecond(7200));
        assertEquals("1分5秒", TimeUtils.formatSecond(65));
        assertEquals("5秒", TimeUtils.formatSecond(5.9));
        long now = System.currentTimeMillis(), day = 86400000L;
        // A time eight days away in either direction is outside this week, and 366 days back is
        // always in an earlier year.
        assertTrue(TimeUtils.isThisWeek(now) && TimeUtils.isThisYear(now));
        assertFalse(TimeUtils.isThisWeek(now - 8 * day) || TimeUtils.isThisWeek(now + 8 * day));
        assertFalse(TimeUtils.isThisYear(now - 366 * day));
    }

    @Test
    public void recordRowTimesAndStates() {
        long now = System.currentTimeMillis(), day = 86400000L;
        // Four records with states 1 to 4, dated now, eight days back, 400 days back and now.
        Date[] dates = {new Date(now), new Date(now - 8 * day), new Date(now - 400 * day), new Date(now)};
        // Top time format by age: this week shows the weekday, this year the month and day, older
        // records the year as well. Eight days back can fall in the previous year, hence the
        // check.
        String[] tops = {"EEEE HH:mm", TimeUtils.isThisYear(now - 8 * day) ? "MM月dd日 HH:mm" : "yyyy年MM月dd日 HH:mm",
                "yyyy年MM月dd日 HH:mm", "EEEE HH:mm"};
        String[] states = {"准备充电", "充电中", "充电成功", "充电异常"};
        List<Map<String, String>> records = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Map<String, String> m = new HashMap<>();
            m.put("start_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(dates[i]));
            m.put("charged_state", String.valueOf(i + 1));
            m.put("charged_time", "3725");
            m.put("charged_price", "1.50");
            records.add(m);
        }
        ChargingRecordAdapter adapter = new ChargingRecordAdapter(app(), records, null);
        View v = null;
        for (int i = 0; i < 4; i++) { // 复用同一行，不残留上一状态
            v = adapter.getView(i, v, null);
            assertEquals(new SimpleDateFormat(tops[i], Locale.CHINA).format(dates[i]), text(v, R.id.tv_top_time));
            assertEquals(new SimpleDateFormat("MM月dd日").format(dates[i]), text(v, R.id.tv_date));
            assertEquals(states[i], text(v, R.id.tv_charging_status));
            // Only the charging state shows the end button and hides the duration; the first two
            // states label the amount as frozen.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, v.findViewById(R.id.btn_unbind).getVisibility());
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, v.findViewById(R.id.ll_charging_duration).getVisibility());
            assertEquals(i < 2 ? "冻结金额" : "充电金额", text(v, R.id.tv_money));
        }
        // After the loop, v holds the last row, a record whose duration and price are shown.
        assertEquals("1小时2分5秒", text(v, R.id.tv_charge_duration));
        assertEquals("1.50元", text(v, R.id.tv_charge_money));
    }

    private static Intent fee(String code) {
        return new Intent(app(), ChargingStandardActivity.class).putExtra("result", code);
    }

    /** Opens the fee page, confirms the charge and waits for the answer's toast. */
    private static ChargingStandardActivity start(Intent fee, String toast) throws Exception {
        ChargingStandardActivity page = launch(fee);
        // The button reads confirm only once the fee rules have loaded.
        waitFor(() -> text(page, R.id.btn_ok).equals("确认充电"));
        click(page, R.id.btn_ok);
        confirm();
        waitForToast(toast);
        return page;
    }

    /** Hands the camera a preview frame, holding a QR code of the text or nothing. */
    private static Camera scan(CaptureActivity capture, String text) throws Exception {
        // The capture screen keeps its camera in a private field, read by reflection so the test
        // can feed it frames.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Size s = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame: width×height luminance bytes followed by half as many chroma bytes,
        // so a 4×2 preview takes 12 bytes, the first 8 of them luminance.
        byte[] frame = new byte[s.width * s.height * 3 / 2];
        if (text != null) {
            // Only luminance is drawn, with dark modules 0 and light ones 255. The rest stays
            // zero, so without text the whole frame is dark and holds no code.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s.width, s.height);
            for (int y = 0; y < s.height; y++)
                for (int x = 0; x < s.width; x++) frame[y * s.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        }
        // Delivers the frame to the preview callback the screen registered.
        shadowOf(camera).invokePreviewCallback(frame);
        return camera;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks a row's end button, confirms, and waits for the answer's toast. */
    private static void end(ListView lv, int i, String toast) {
        View b = row(lv, i).findViewById(R.id.btn_unbind);
        // Only rows of running charges show the end button.
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
        confirm();
        waitForToast(toast);
    }

    private static void charge(String token, String outlet) throws Exception {
        // Starting and cancelling at once leaves one finished record.
        call("/start_charging/" + outlet + "/", token, null);
        call("/cancel_charging/" + outlet + "/", token, null);
    }

    private static org.json.JSONArray running(String token) throws Exception {
        // The data array lists the user's current charges.
        return call("/outlet_record/", token, null).getJSONArray("data");
    }

    private static View tabView(MyChargingRecordActivity page, int i) {
        ViewPager vp = page.findViewById(R.id.vp_charging);
        android.support.v4.app.Fragment f = ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
        // The fragment builds its view later, so the test waits for it.
        waitFor(() -> f.getView() != null);
        return f.getView();
    }

    /** Pulls the list down from its top past the header's height and lets go. */
    private static void pull(ListView lv) {
        // Scrolls to the first row so the drag starts at the top of the list.
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        // Down at y 0, a move to 600 and up there: a 600 px drag with all events at time 0.
        for (int[] e : moves) lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
    }

    private static int rows(ListView lv) {
        // The adapter counts header and footer views too: one header, ten rows and one footer give
        // 12, of which 10 are rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int i) {
        // Skips the header views and builds a fresh row view, with no view to reuse.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
