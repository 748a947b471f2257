/*
 * Checks what the launcher screen does with and without stored login info, and how the activities'
 * error handler reports server failures as toasts. A call the server refuses shows server_error; a
 * connection to a closed local port shows check_network_connection.
 */
package com.tellerel.chargingrattan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.tellerel.chargingrattan.AppTestBase;
import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.tools.LiteHttpRestfulWebService;
import com.tellerel.chargingrattan.tools.SharedPreferencesUtil;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;

/** The start: the launcher screen, and the server's failures as BaseActivity's handler shows them. */
public class StartTest extends AppTestBase {

    /**
     * With nothing stored, the login form stays visible and no other screen is started.
     */
    @Test
    public void withoutTokenTheLoginScreenShows() {
        LoginActivity login = launch(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_mobile).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withStoredTokenLoginOpensMain() throws Exception {
        // Storing only a token in the login info is enough for LoginActivity to forward to
        // MainActivity and finish itself.
        SharedPreferencesUtil.setUserLoginInfo(app(), new JSONObject().put("token", "t1"));
        LoginActivity login = launch(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing()); // back from the main screen leaves the app, not a blank screen
    }

    @Test
    public void anErrorStatusShowsServerError() {
        launch(MyWalletActivity.class); // no token: the server refuses the call
        waitForToast(app().getString(R.string.server_error));
    }

    @Test
    public void anUnreachableServerShowsCheckNetwork() throws Exception {
        final LoginActivity login = launch(LoginActivity.class);
        int port;
        // Port 0 lets the system pick a free port; closing the socket at the end of the try leaves
        // nothing listening there, so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        LiteHttpRestfulWebService.CallWebService(login, HttpMethods.Get, "http://127.0.0.1:" + port + "/common/my_account/",
                null, null, new HttpListener<String>() {
                    @Override
                    public void onFailure(HttpException e, Response<String> response) {
                        // The failure is routed by hand to the activity's mHttpExceptionHandler,
                        // whose toast is then awaited.
                        login.mHttpExceptionHandler.handleException(e);
                    }
                });
        waitForToast(app().getString(R.string.check_network_connection));
    }
}
