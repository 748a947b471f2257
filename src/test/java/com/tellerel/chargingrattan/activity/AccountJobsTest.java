/*
 * Exercises the account screens end to end against the shared StubServer. Each test prepares users
 * through direct server calls, launches real activities and drives them by view id. It then checks
 * the toast or next activity the screen produces, what the app saved in its login preferences, and
 * what the server now reports. QQ and WeChat logins are driven by feeding in activity results or
 * response bundles instead of opening the outside apps. The last test checks the phone number rule
 * on its own.
 */
package com.tellerel.chargingrattan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tellerel.chargingrattan.AppTestBase;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.tools.RegExpUtil;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;
import com.tellerel.chargingrattan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;

/** Account jobs: logins, register, passwords, phone number, profile, avatar, logout. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Toast shown each time a screen's send-code request succeeds.
     */
    private static final String SENT = "验证码稍后会发送到您的手机，请注意查收";

    private static String stored(String key) {
        // Reads one field of the login data the app saved.
        return SharedPreferencesUtil.getUserLoginInfo(app()).get(key);
    }

    private static void assertMain(Intent started) {
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    private static JSONObject login(String tel, String password) throws Exception {
        // Returns the whole reply so tests can read err_code: 1000 after a working login, 4002 for
        // a password that was replaced.
        return call("/user_login/", null, new JSONObject().put("username", tel).put("password", password));
    }

    @Test
    public void phoneLogin() throws Exception {
        String tel = newPhone();
        // The user exists on the server, but storeInApp is false, so the app starts logged out.
        registerAndLogin(tel, "pw0001", false);
        LoginActivity login = launch(LoginActivity.class);
        // An empty phone, then an empty password, then a wrong password each stop the login with
        // their own toast before the right password gets through.
        click(login, R.id.btn_login);
        waitForToast("手机号不能为空~");
        type(login, R.id.et_mobile, tel);
        click(login, R.id.btn_login);
        waitForToast("密码不能为空~");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        waitForToast("手机号或者密码错误~");
        type(login, R.id.et_password, "pw0001");
        click(login, R.id.btn_login);
        assertMain(waitForStarted(login));
        // The token the app saved must belong to this number on the server.
        assertEquals(tel, call("/user_info/", stored("token"), null).getJSONObject("data").getString("tel_no"));
    }

    @Test
    public void qqLogin() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.iv_qq);
        // The QQ authorization request started by the tap; cancelling it must show a toast and
        // start nothing.
        Intent req = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(req, Activity.RESULT_CANCELED, null);
        waitForToast("授权取消");
        assertNull(shadowOf(login).getNextStartedActivity());
        click(login, R.id.iv_qq);
        req = shadowOf(login).getNextStartedActivity();
        String openid = "qq" + newPhone();
        // A successful reply carries the session JSON in key_response; the openid is made unique
        // with a fresh phone number.
        shadowOf(login).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("key_response",
                new JSONObject().put("access_token", "t").put("expires_in", "90").put("openid", openid).toString()));
        assertMain(waitForStarted(login));
        // The nickname takes the openid's last four characters: for qq13912345678 that is 5678.
        assertEquals("QQ用户" + openid.substring(openid.length() - 4), stored("other_name"));
        // The app stores sex "1" for this QQ user.
        assertEquals("1", stored("sex"));
        // after logout the QQ session is still valid: a tap logs in again without a new authorisation
        SharedPreferencesUtil.clearUserInfo(app());
        login = launch(LoginActivity.class);
        click(login, R.id.iv_qq);
        assertMain(waitForStarted(login));
        assertEquals("QQ用户" + openid.substring(openid.length() - 4), stored("other_name"));
    }

    private static Activity weChatReturns(BaseResp resp) throws Exception {
        Bundle extras = new Bundle();
        // Packs the response the way the WeChat SDK does, so WXEntryActivity reads it from its
        // starting intent.
        resp.toBundle(extras);
        return launch(new Intent(app(), WXEntryActivity.class).putExtras(extras));
    }

    @Test
    public void weChatLogin() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.iv_wechat);
        // The tap must have sent an auth request asking for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.getLastRequest()).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A denied response closes the entry screen without logging in.
        assertTrue(weChatReturns(resp).isFinishing());
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c" + newPhone();
        // A successful response also closes it, and the login screen then goes on to the main
        // screen.
        assertTrue(weChatReturns(resp).isFinishing());
        assertMain(waitForStarted(login));
        // the code stays inside the app: nothing goes out as a system-wide broadcast
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        // The WeChat nickname is built from the auth code.
        assertEquals("微信用户" + resp.code, stored("other_name"));
        assertFalse(stored("token").isEmpty());
    }

    @Test
    public void register() throws Exception {
        // taken is registered up front, so its number already exists on the server.
        String tel = newPhone(), taken = newPhone();
        registerAndLogin(taken, "pw0001", false);
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity reg = launch(waitForStarted(login));
        // Ten digits fail the phone rule before any code is sent.
        type(reg, R.id.et_mobile, "1391234567");
        click(reg, R.id.btn_get_check_code);
        waitForToast("手机号不合法~");
        type(reg, R.id.et_mobile, tel);
        click(reg, R.id.btn_get_check_code);
        waitForToast(SENT);
        View codeButton = reg.findViewById(R.id.btn_get_check_code);
        // A sent code starts a 60 s countdown on the button, which stays unclickable until it
        // ends: after one second it shows 59s, and after 61 seconds its original label again.
        assertEquals("60s", text(reg, R.id.btn_get_check_code));
        assertFalse(codeButton.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", text(reg, R.id.btn_get_check_code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(reg, R.id.btn_get_check_code));
        assertTrue(codeButton.isClickable());
        type(reg, R.id.et_password, "pw0002");
        // The phone field still holds tel, so a code sent to another number must be rejected as
        // wrong input.
        type(reg, R.id.et_check_code, server.smsCode(taken));
        click(reg, R.id.btn_register);
        waitForToast("输入数据有误~");
        // With the taken number and its own valid code, the server refuses a duplicate account.
        type(reg, R.id.et_mobile, taken);
        click(reg, R.id.btn_register);
        waitForToast("账号已存在~");
        type(reg, R.id.et_mobile, tel);
        type(reg, R.id.et_check_code, server.smsCode(tel));
        click(reg, R.id.btn_register);
        waitForToast("注册成功，请登录");
        // A successful registration closes the screen, and the new password works on the server.
        assertTrue(reg.isFinishing());
        assertEquals(1000, login(tel, "pw0002").getInt("err_code"));
    }

    private static void setPassword(FindPasswordActivity find, String tel, String password) throws Exception {
        type(find, R.id.et_mobile, tel);
        click(find, R.id.btn_get_check_code);
        waitForToast(SENT);
        type(find, R.id.et_check_code, server.smsCode(tel));
        type(find, R.id.et_password, password);
        // A confirmation that differs by one character must be refused before the save goes
        // through.
        type(find, R.id.et_confirm_password, password + "x");
        click(find, R.id.btn_save);
        waitForToast("两次密码不一致~");
        type(find, R.id.et_confirm_password, password);
        click(find, R.id.btn_save);
        waitForToast("修改成功~");
        assertTrue(find.isFinishing());
        // Each successful change is proven by logging in with the new password.
        assertEquals(1000, login(tel, password).getInt("err_code"));
    }

    @Test
    public void forgotAndChangePassword() throws Exception {
        String tel = newPhone();
        JSONObject user = registerAndLogin(tel, "pw0001", false);
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_find_pwd);
        FindPasswordActivity find = launch(waitForStarted(login));
        // The same screen serves forgotten and changed passwords; only its title differs, by where
        // it was opened from.
        assertEquals("忘记密码", find.tv_title.getText().toString());
        setPassword(find, tel, "pw0002");
        // Stores the original login data so the user info screen opens as this user.
        SharedPreferencesUtil.setUserLoginInfo(app(), user);
        UserInfoActivity info = launch(UserInfoActivity.class);
        click(info, R.id.btn_reset_pwd);
        find = launch(waitForStarted(info));
        assertEquals("修改密码", find.tv_title.getText().toString());
        setPassword(find, tel, "pw0003");
        // After the second change, the first new password no longer works.
        assertEquals(4002, login(tel, "pw0002").getInt("err_code"));
    }

    @Test
    public void changePhoneNumber() throws Exception {
        JSONObject user = loggedInUser();
        UserInfoActivity info = launch(UserInfoActivity.class);
        click(info, R.id.btn_reset_phone);
        ResetPhoneActivity reset = launch(waitForStarted(info));
        // 129 is not an accepted prefix, so this number fails the phone rule.
        type(reset, R.id.et_mobile, "12912345678");
        click(reset, R.id.btn_get_check_code);
        waitForToast("手机号不合法~");
        String tel = newPhone();
        type(reset, R.id.et_mobile, tel);
        click(reset, R.id.btn_get_check_code);
        waitForToast(SENT);
        // A code sent to the old number does not confirm the new one.
        type(reset, R.id.et_check_code, server.smsCode(user.getString("tel_no")));
        click(reset, R.id.btn_ok);
        waitForToast("输入的参数错误~");
        type(reset, R.id.et_check_code, server.smsCode(tel));
        click(reset, R.id.btn_ok);
        waitForToast("修改成功~");
        assertTrue(reset.isFinishing());
        // The account now logs in with the new number and the password loggedInUser gave it.
        assertEquals(1000, login(tel, "secret1").getInt("err_code"));
    }

    @Test
    public void editProfile() throws Exception {
        JSONObject user = loggedInUser();
        // Seeds profile values into the app's saved data; sex "0" is shown as female.
        SharedPreferencesUtil.setUserLoginInfo(app(), user.put("other_name", "小明").put("name", "王明").put("sex", "0"));
        UserInfoActivity info = launch(UserInfoActivity.class);
        assertEquals("小明", text(info, R.id.tv_nickname));
        assertEquals("王明", text(info, R.id.tv_real_name));
        assertEquals("女", text(info, R.id.tv_gender));
        // The right title button toggles edit mode: the first tap shows the edit fields and turns
        // the button into a save button.
        click(info, R.id.tv_right_title);
        assertEquals("保存", text(info, R.id.tv_right_title));
        assertEquals(View.VISIBLE, info.findViewById(R.id.et_nickname).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_nickname).getVisibility());
        // An empty nickname, and then an empty real name, are each refused on save.
        type(info, R.id.et_nickname, "");
        click(info, R.id.tv_right_title);
        waitForToast("昵称为不能为空~");
        type(info, R.id.et_nickname, "阿明");
        type(info, R.id.et_real_name, "");
        click(info, R.id.tv_right_title);
        waitForToast("真实姓名不能为空~");
        type(info, R.id.et_real_name, "李明");
        // Toggling the gender switch flips it to male for the save.
        click(info, R.id.tog_gender);
        click(info, R.id.tv_right_title);
        waitForToast("保存成功！");
        // The screen refreshes after the save reply, so the test waits for the new nickname before
        // checking view mode.
        waitFor(() -> "阿明".equals(text(info, R.id.tv_nickname)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_nickname).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.et_nickname).getVisibility());
        assertEquals("李明", text(info, R.id.tv_real_name));
        assertEquals("男", text(info, R.id.tv_gender));
        assertEquals("修改", text(info, R.id.tv_right_title));
        assertEquals("阿明", stored("other_name"));
        // The real name must have reached the server, and the nickname the app's saved data.
        assertEquals("李明", call("/user_info/", stored("token"), null).getJSONObject("data").getString("name"));
    }

    /** Picks or takes a picture of the given size through the photo menu; answers the stored address. */
    private static String newAvatar(UserInfoActivity info, int button, int size) throws Exception {
        // The stored address before the change, used to detect when it changes.
        String before = SharedPreferencesUtil.getUserHeadImage(app());
        click(info, R.id.civ_header);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        IntentForResult req = shadowOf(info).getNextStartedActivityForResult();
        // Taking a photo goes through the camera first and then a crop request; picking goes
        // straight to a request that crops.
        if (button == R.id.tv_take) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
            shadowOf(info).receiveResult(req.intent, Activity.RESULT_OK, null);
            req = shadowOf(info).getNextStartedActivityForResult();
            assertEquals("com.android.camera.action.CROP", req.intent.getAction());
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
        }
        assertEquals("true", req.intent.getStringExtra("crop"));
        // Both paths must carry a crop request and an output file.
        Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app().getExternalCacheDir(), new File(out.getPath()).getParentFile()); // camera and crop apps write there
        // Writes a size×size PNG into the output file, as the cropping app would before answering.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
        shadowOf(info).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        // Waits until a new address is stored, then until the header shows a bitmap of this size,
        // so the check can't pass on the old picture.
        waitFor(() -> !before.equals(SharedPreferencesUtil.getUserHeadImage(app())));
        assertFalse(popup.isShowing());
        ImageView header = (ImageView) info.findViewById(R.id.civ_header);
        waitFor(() -> {
            Drawable d = header.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == size;
        });
        return SharedPreferencesUtil.getUserHeadImage(app());
    }

    @Test
    public void avatarPickedAndTaken() throws Exception {
        // 手机的媒体库：相机请求会让它收录文件；它不收录，文件地址不变
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
            public Bundle call(String m, String a, Bundle e) { return new Bundle(); }
        };
        // Registering this provider under the MediaStore authority makes content resolver calls to
        // that authority land here: call answers an empty Bundle and insert answers null.
        ProviderInfo mediaInfo = new ProviderInfo();
        mediaInfo.authority = MediaStore.AUTHORITY;
        media.attachInfo(app(), mediaInfo);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        loggedInUser();
        UserInfoActivity info = launch(UserInfoActivity.class);
        // The two sizes, 7 and 9 pixels, let each wait tell the new picture from the previous one.
        String picked = newAvatar(info, R.id.tv_pick, 7);
        String taken = newAvatar(info, R.id.tv_take, 9);
        assertNotEquals(picked, taken);
        // The server keeps the address of the latest picture.
        assertEquals(taken, call("/user_info/", stored("token"), null).getJSONObject("data").getString("user_image"));
    }

    @Test
    public void logoutFromSettings() throws Exception {
        loggedInUser();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btn_setting);
        SettingActivity settings = launch(waitForStarted(main));
        click(settings, R.id.btn_logout);
        Intent started = waitForStarted(settings);
        // Logout clears the saved token and phone number to empty strings before the login screen
        // opens.
        assertEquals("", stored("token"));
        assertEquals("", stored("tel_no"));
        LoginActivity login = launch(started);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        // The login screen shows its button and does not forward to the main screen on its own.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void phoneRule() {
        // Eleven digits starting with 1 and an accepted second digit pass. A 129 or 2 prefix, ten
        // or twelve digits, a letter and null all fail.
        assertTrue(RegExpUtil.isPhoneNumber("13912345678"));
        assertTrue(RegExpUtil.isPhoneNumber("19912345678"));
        assertFalse(RegExpUtil.isPhoneNumber("12912345678"));
        assertFalse(RegExpUtil.isPhoneNumber("23912345678"));
        assertFalse(RegExpUtil.isPhoneNumber("1391234567"));
        assertFalse(RegExpUtil.isPhoneNumber("139123456789"));
        assertFalse(RegExpUtil.isPhoneNumber("1391234567a"));
        assertFalse(RegExpUtil.isPhoneNumber(null));
    }
}
