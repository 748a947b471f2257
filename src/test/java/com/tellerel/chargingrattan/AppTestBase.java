/*
 * Shared base for the Robolectric tests. A static initializer starts one StubServer and publishes
 * its addresses as system properties. Static helpers launch activities, type and click by view id,
 * and pump the main looper until a condition or toast appears. Others call the server's HTTP
 * endpoints directly to prepare accounts and balances. waitFor is the common wait: it idles the
 * main looper and sleeps in turns, so replies handled on other threads can post back.
 */
package com.tellerel.chargingrattan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the stand-in server once per sandbox, points the app at it, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One server for every test in the class loader, so state a test leaves behind, such as a
     * running charge, is seen by later tests.
     */
    protected static final StubServer server;
    /**
     * Counter that keeps each newPhone call apart from the last.
     */
    private static final AtomicInteger phones = new AtomicInteger();

    static {
        try {
            // A failed start becomes an unchecked exception, which fails class initialization and
            // so every test built on this base.
            server = StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set once, before any test launches an activity.
        System.setProperty("chargingrattan.base_url", server.baseUrl());
        System.setProperty("chargingrattan.wx_api", server.wxApi());
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while answers arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline. The condition is checked after each idle, so work already queued
        // counts on the first pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Timing out fails the test with an AssertionError.
        fail("timed out waiting");
    }

    protected static void waitForToast(String text) {
        // Compares only the latest toast, so a toast replaced by a later one before the check is
        // never matched.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        // setup() runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(cls).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // The activity class comes from the intent's component, so the intent must name one
        // explicitly; the caller's T decides the returned type.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array for the caller.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // Asserts first, so a wrong id fails as an assertion rather than as a
        // NullPointerException.
        assertNotNull(activity.findViewById(id));
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String newPhone() {
        // Builds 139 followed by eight digits, eleven in all: microseconds plus the counter, taken
        // mod 10^8 and zero-padded, so a sum of 42 gives 13900000042. The sum only grows between
        // calls, so a number repeats only after the sum moves by 10^8.
        return String.format("139%08d", (System.nanoTime() / 1000 + phones.incrementAndGet()) % 100000000);
    }

    /** Calls the stand-in server directly, as a test's setup; answers the first object of the reply. */
    protected static JSONObject call(String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (token != null) c.setRequestProperty("Authorization", " Token " + token);
        // With a body the request is written as JSON, which makes HttpURLConnection send a POST;
        // without a body it is a GET.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            // The reply must be a JSON array, and its first object is returned; a non-array reply
            // throws JSONException. An error status makes getInputStream throw IOException.
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0);
        }
    }

    /** Registers a new user and logs in on the server, as a finished login would; returns the login data. */
    protected static JSONObject registerAndLogin(String tel, String password, boolean storeInApp) throws Exception {
        // The code must be sent first, so the server has one for server.smsCode(tel) to return.
        call("/send_sms_code/", null, new JSONObject().put("tel_no", tel));
        call("/user_reg/", null, new JSONObject().put("tel_no", tel).put("password", password)
                .put("velidate_code", server.smsCode(tel)));
        JSONObject data = call("/user_login/", null, new JSONObject().put("username", tel)
                .put("password", password)).getJSONObject("data");
        // Saving the login data in the app's preferences lets screens open as this user.
        if (storeInApp) SharedPreferencesUtil.setUserLoginInfo(app(), data);
        return data;
    }

    protected static JSONObject loggedInUser() throws Exception {
        // Every user made here has the password secret1, which tests rely on when they log in
        // again.
        return registerAndLogin(newPhone(), "secret1", true);
    }

    /** Recharges the user's account by Alipay and has the payment service report it paid. */
    protected static void deposit(String token, int yuan) throws Exception {
        // Creates an order for the amount in yuan; then the server marks its most recent order
        // paid. That order is this one as long as nothing else orders between the two calls.
        call("/alipay_gengerate_order/", token, new JSONObject().put("subject", "s").put("body", "b")
                .put("total_fee", String.valueOf(yuan)));
        server.payOrder(server.lastOrderNo());
    }
}
