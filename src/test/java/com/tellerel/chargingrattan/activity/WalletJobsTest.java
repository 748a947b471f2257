/*
 * Exercises the wallet screens against the test server and the payment libraries' classes.
 * PayTask's paid flag decides the Alipay outcome, and WXAPIFactory.getLastRequest exposes the last
 * WeChat request. server.payOrder completes an order, so balances and records change. Tests mostly
 * move between screens with open, which clicks a button and launches the Intent that the click
 * started. The last two tests check PayResult parsing and CardRechargeDao's card history directly,
 * without screens.
 */
package com.tellerel.chargingrattan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tellerel.chargingrattan.AppTestBase;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.bean.PayResult;
import com.tellerel.chargingrattan.db.dao.CardRechargeDao;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tellerel.chargingrattan.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Wallet jobs: balance, recharge by Alipay and WeChat, card recharge and its history, cards, recharge records. */
public class WalletJobsTest extends AppTestBase {

    /**
     * PayTask's paid flag is static, so it is reset after each test; otherwise a test that set it
     * to paid would make later Alipay attempts succeed.
     */
    @After
    public void unpaid() {
        PayTask.setPaid(false);
    }

    /** Clicks the button and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int button) throws Exception {
        click(from, button);
        return launch(waitForStarted(from));
    }

    private static MyWalletActivity wallet() {
        return launch(MyWalletActivity.class);
    }

    /**
     * Reads the balance straight from the server as a two-decimal string, e.g. "100.00".
     */
    private static String balance(String token) throws Exception {
        return call("/my_account/", token, null).getJSONObject("data").getString("account_amount");
    }

    /**
     * Starts after the header views and builds each row afresh, so only data rows are returned, in
     * list order.
     */
    private static List<String> rows(ListView lv, int id) {
        List<String> l = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
            l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        }
        return l;
    }

    /**
     * The most recent popup window shown anywhere in the application, which in these tests is the
     * card-history dropdown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView history() {
        return (ListView) popup().getContentView().findViewById(R.id.lv_recharge_history);
    }

    /**
     * Keeping the ActivityController lets the test pause and resume the wallet. After a deposit of
     * 12, a pause and resume takes the balance from 0.0 to 12.0, shown with one decimal where the
     * server gives two.
     */
    @Test
    public void balanceShowsOnResumeAndBalanceScreenOpensRecharge() throws Exception {
        String token = loggedInUser().getString("token");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btn_my_wallet);
        ActivityController<MyWalletActivity> c = Robolectric.buildActivity(MyWalletActivity.class, waitForStarted(main)).setup();
        waitFor(() -> "0.0".equals(text(c.get(), R.id.tv_balance)));
        deposit(token, 12);
        c.pause().resume();
        waitFor(() -> "12.0".equals(text(c.get(), R.id.tv_balance)));

        // Tapping the balance opens its own screen; recharging from there is an account recharge,
        // so no card number row appears.
        BalanceActivity b = open(c.get(), R.id.tv_balance);
        assertEquals("12.0", text(b, R.id.tv_balance));
        RechargeActivity r = open(b, R.id.btn_recharge);
        assertEquals(View.GONE, r.findViewById(R.id.rl_card_number).getVisibility());
    }

    /**
     * Alipay is already selected on entry, so no method is clicked. While unpaid, the order still
     * exists on the server, and paying it directly credits 100.00. The paid attempt then creates a
     * new order and leads to the success page, whose home button opens MainActivity.
     */
    @Test
    public void accountRechargeByAlipayFailsUnpaidAndSucceedsPaid() throws Exception {
        String token = loggedInUser().getString("token");
        RechargeActivity r = open(wallet(), R.id.btn_recharge);
        assertEquals(View.GONE, r.findViewById(R.id.rl_card_number).getVisibility());
        click(r, R.id.rb_100);
        // The 100 option sets the total to ￥100.
        assertEquals("￥100", text(r, R.id.tv_total));
        click(r, R.id.btn_recharge);
        waitForToast("支付失败");
        PayResultActivity failed = launch(waitForStarted(r));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.ll_failed).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.ll_success).getVisibility());
        click(failed, R.id.btn_repay);
        // Retry only closes the result screen, leaving the recharge form open for the next
        // attempt.
        assertTrue(failed.isFinishing());
        // 订单是账户充值100元
        String order = server.lastOrderNo();
        server.payOrder(order);
        assertEquals("100.00", balance(token));

        PayTask.setPaid(true);
        click(r, R.id.btn_recharge);
        waitForToast("支付成功");
        PayResultActivity paid = launch(waitForStarted(r));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ll_success).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.ll_failed).getVisibility());
        click(paid, R.id.btn_gohome);
        assertEquals(MainActivity.class.getName(), waitForStarted(paid).getComponent().getClassName());
        // The second attempt makes its own order rather than reusing the first.
        assertNotEquals(order, server.lastOrderNo());
    }

    /**
     * Clicking rl_alipay again deselects it, which leaves no method and brings a toast. With
     * WeChat chosen, the request sent carries the server's order number as prepayId and the fixed
     * package value. With no amount clicked, paying that order credits 50.00.
     */
    @Test
    public void rechargeByWeChatSendsTheOrdersPayReq() throws Exception {
        String token = loggedInUser().getString("token");
        RechargeActivity r = open(wallet(), R.id.btn_recharge);
        click(r, R.id.rl_alipay); // 取消支付宝，未选支付方式
        click(r, R.id.btn_recharge);
        waitForToast("请选择支付方式");
        click(r, R.id.rl_wechat_wallet);
        // The request from before the click is kept, so waitFor can detect a new one by identity
        // even if the two match in content.
        final BaseReq before = WXAPIFactory.getLastRequest();
        click(r, R.id.btn_recharge);
        waitFor(() -> WXAPIFactory.getLastRequest() != before);
        PayReq req = (PayReq) WXAPIFactory.getLastRequest();
        assertEquals(server.lastOrderNo(), req.prepayId);
        assertEquals("stub", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        assertFalse(req.nonceStr.isEmpty() || req.timeStamp.isEmpty() || req.sign.isEmpty());
        // 微信金额以分为单位：50元
        server.payOrder(req.prepayId);
        assertEquals("50.00", balance(token));
    }

    /**
     * A card recharge needs a card number. Paying its order only records a remark naming the card,
     * and the balance stays 0.00. Each card sent in a recharge is kept whatever the payment
     * outcome, and it feeds the dropdown history.
     */
    @Test
    public void cardRechargeKeepsCardNumbersForTheHistory() throws Exception {
        String token = loggedInUser().getString("token");
        MyWalletActivity w = wallet();
        RechargeActivity r = open(w, R.id.btn_bind_recharge);
        assertEquals(View.VISIBLE, r.findViewById(R.id.rl_card_number).getVisibility());
        click(r, R.id.btn_recharge);
        waitForToast("请输入实体卡号");
        type(r, R.id.et_card_number, "88001234");
        click(r, R.id.btn_recharge);
        waitForToast("支付失败");
        // The started result screen is awaited but not launched; only the order it created matters
        // here.
        waitForStarted(r);
        server.payOrder(server.lastOrderNo());
        JSONObject rec = call("/account_record/0/10/", token, null).getJSONArray("data").getJSONObject(0);
        assertEquals("实体卡88001234充值", rec.getString("record_remark"));
        assertEquals("0.00", balance(token));

        click(r, R.id.rl_wechat_wallet);
        type(r, R.id.et_card_number, "88005678");
        final BaseReq before = WXAPIFactory.getLastRequest();
        click(r, R.id.btn_recharge);
        waitFor(() -> WXAPIFactory.getLastRequest() != before);

        // Matching is by substring: "0012" occurs only in 88001234, while "8800" matches both,
        // listed in the order they were saved.
        type(r, R.id.et_card_number, "0012");
        assertTrue(popup().isShowing());
        assertEquals(Arrays.asList("88001234"), rows(history(), R.id.tv_card_number));
        type(r, R.id.et_card_number, "8800");
        assertEquals(Arrays.asList("88001234", "88005678"), rows(history(), R.id.tv_card_number));

        // A new recharge screen reads the same saved cards. The history checkbox lists them newest
        // first, and choosing one fills the field and dismisses the popup.
        RechargeActivity again = open(w, R.id.btn_bind_recharge);
        click(again, R.id.cb_history);
        assertTrue(popup().isShowing());
        ListView lv = history();
        assertEquals(Arrays.asList("88005678", "88001234"), rows(lv, R.id.tv_card_number));
        // Position 1 holds 88001234, the older of the two cards.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertEquals("88001234", text(again, R.id.et_card_number));
        assertFalse(popup().isShowing());
    }

    /**
     * Card numbers are made unique by prefixing fresh phone numbers; one is bound to this user and
     * one to a second user. The list loads this user's own card, a scan result fills the field,
     * and binding adds the card and clears the field. Binding the other user's card is refused,
     * and unbinding the first row also removes that card on the server.
     */
    @Test
    public void bindAndUnbindCards() throws Exception {
        String token = loggedInUser().getString("token");
        String mine = "C" + newPhone(), scanned = "C" + newPhone(), taken = "C" + newPhone();
        call("/entitycard/", token, new JSONObject().put("card_no", mine).put("state", 1));
        String other = registerAndLogin(newPhone(), "secret1", false).getString("token");
        call("/entitycard/", other, new JSONObject().put("card_no", taken).put("state", 1));

        BindCardActivity b = open(wallet(), R.id.btn_bind_card);
        final ListView lv = (ListView) b.findViewById(R.id.lv_bined_card);
        waitFor(() -> lv.getCount() == 1);
        assertEquals(Arrays.asList(mine), rows(lv, R.id.tv_card_no));
        assertEquals(Arrays.asList("已绑定"), rows(lv, R.id.tv_card_state));
        click(b, R.id.btn_bind);
        waitForToast("请输入实体卡号~");

        click(b, R.id.iv_scan_code);
        Intent scan = waitForStarted(b);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("bind", scan.getStringExtra("type"));
        // Simulates the scanner returning RESULT_OK with the card number in the "result" extra.
        shadowOf(b).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", scanned));
        assertEquals(scanned, text(b, R.id.et_card_number));
        click(b, R.id.btn_bind);
        waitFor(() -> lv.getCount() == 2);
        assertEquals(Arrays.asList(mine, scanned), rows(lv, R.id.tv_card_no));
        assertEquals("", text(b, R.id.et_card_number));

        type(b, R.id.et_card_number, taken);
        click(b, R.id.btn_bind);
        waitForToast("该实体卡已经被绑定过了~");
        // The refused bind leaves the list unchanged at two rows.
        assertEquals(2, lv.getCount());

        // Row 0 is the first bound card, mine; its unbind button is clicked on a freshly built row
        // view.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_unbind_card).performClick();
        waitFor(() -> lv.getCount() == 1);
        assertEquals(Arrays.asList(scanned), rows(lv, R.id.tv_card_no));
        JSONArray onServer = call("/entitycard/", token, null).getJSONArray("data");
        assertEquals(1, onServer.length());
        assertEquals(scanned, onServer.getJSONObject(0).getString("card_no"));
    }

    /**
     * An empty history shows the empty view. After a deposit of 10 and a WeChat order with
     * total_fee 2000, which is 20.00 in fen, the list holds 10.00 then 20.00, oldest first. Each
     * row is labeled by its payment method.
     */
    @Test
    public void rechargeRecordsListOldestFirstAndOpenTheirDetail() throws Exception {
        String token = loggedInUser().getString("token");
        MyWalletActivity w = wallet();
        final RechargeRecordActivity empty = open(w, R.id.btn_recharge_record);
        waitFor(() -> empty.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无记录，快去充值吧！", text(empty, R.id.tv_empty_des));

        deposit(token, 10);
        call("/weixin_gengerate_order/", token, new JSONObject().put("body", "b").put("total_fee", "2000"));
        server.payOrder(server.lastOrderNo());
        RechargeRecordActivity rr = open(w, R.id.btn_recharge_record);
        final ListView lv = (ListView) rr.findViewById(R.id.lv_recharge_record);
        waitFor(() -> lv.getCount() - lv.getHeaderViewsCount() == 2);
        assertEquals(Arrays.asList("10.00", "20.00"), rows(lv, R.id.tv_money));
        assertEquals(Arrays.asList("支付宝", "微信"), rows(lv, R.id.tv_pay_method));
        // onRefresh is called directly in place of a pull; with only two records there is nothing
        // older.
        rr.onRefresh(); // 下拉加载更早的记录
        waitForToast("没有更多纪录了~");

        // Position 2 opens the 20.00 WeChat record, the newest one, which account_record returns
        // first, so the two can be compared field by field.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        RechargeDetailActivity d = launch(waitForStarted(rr));
        JSONObject rec = call("/account_record/0/10/", token, null).getJSONArray("data").getJSONObject(0);
        assertEquals("+20.00", text(d, R.id.tv_money));
        assertEquals("微信", text(d, R.id.tv_pay_method));
        assertEquals("账户充值", text(d, R.id.tv_recharge_des));
        assertEquals(rec.getString("accountrecord_number"), text(d, R.id.tv_recharge_account));
        assertEquals("20.00", text(d, R.id.tv_recharge_money));
        assertEquals(app().getString(R.string.app_name), text(d, R.id.tv_object));
        // The T in latest_update becomes a space for display.
        assertEquals(rec.getString("latest_update").replace('T', ' '), text(d, R.id.tv_create_time));
    }

    /**
     * Each part is written as key={value}, separated by ';', in any order; a ';' inside the
     * braces, as in sign="a;b", stays in the value. Empty braces give "", and a null string leaves
     * the status null.
     */
    @Test
    public void payResultParsesTheParts() {
        PayResult p = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\";sign=\"a;b\"}");
        assertEquals("9000", p.getResultStatus());
        assertEquals("out_trade_no=\"1\";sign=\"a;b\"", p.getResult());
        p = new PayResult("memo={用户取消};result={};resultStatus={6001}");
        assertEquals("6001", p.getResultStatus());
        assertEquals("", p.getResult());
        assertNull(new PayResult(null).getResultStatus());
    }

    /**
     * Seven cards are saved, and the five newest come back newest first. Matching is not limited
     * to those five: "10" finds 1001, the oldest card and outside the five, and 4100, in the order
     * they were saved.
     */
    @Test
    public void cardDaoMatchesPartsAndKeepsTheLastFiveNewestFirst() {
        CardRechargeDao dao = new CardRechargeDao(app());
        for (String c : new String[] {"1001", "2002", "3003", "4100", "5005", "6006", "7007"}) dao.saveCard(c);
        assertEquals(Arrays.asList("7007", "6006", "5005", "4100", "3003"), dao.getFiveCard());
        assertEquals(Arrays.asList("1001", "4100"), dao.getMatchCard("10"));
        assertTrue(dao.getMatchCard("99").isEmpty());
    }
}
