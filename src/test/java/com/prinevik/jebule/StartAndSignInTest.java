/*
 * Follows the app from start to signed in: splash timing and permissions, the first-start guide,
 * the login choice, and phone sign-in with an SMS code and its countdown. Users and SMS codes live
 * on StandInServer; smsCode reads the code the server recorded for a number, and idle() lets the
 * queued server calls finish. The first-start flag in SPWristbandConfigInfo decides whether the
 * splash opens the guide or moves on. Two small checks cover the mobile number rule and
 * WebActivity's text mode.
 */
package com.prinevik.jebule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.StandInServer;

import com.prinevik.jebule.bmob.bean.MyUser;
import com.prinevik.jebule.utility.InputStringCheckUtils;
import com.prinevik.jebule.utility.SPWristbandConfigInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

public class StartAndSignInTest extends AppTestBase {

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstStartShowsGuideWhoseSkipLeadsToLogin() {
        grantPermissions();
        SplashActivity splash = start(SplashActivity.class);
        // Nothing has started at 2.9 s and the guide has by 3.1 s, so the splash delay lies
        // between the two.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GuideActivity guide = start(GuideActivity.class);
        guide.findViewById(R.id.tvSkip).performClick();
        // Skip clears the first-start flag, so later starts bypass the guide.
        assertFalse(SPWristbandConfigInfo.getFirstSplashStartFlag(guide));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void refusedPermissionsStillGoOnAndSkipGoesHomeWhenSignedIn() {
        // With the flag already cleared, the splash heads for login or home instead of the guide.
        SPWristbandConfigInfo.setFirstSplashStartFlag(RuntimeEnvironment.getApplication(), false);
        SplashActivity splash = start(SplashActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // A denial among the results does not stop the splash. After its delay it still opens
        // login, since nobody is signed in.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("13800000001");
        grantPermissions();
        // rlSkip leaves at once, without the delay, and goes to home when a user is signed in.
        start(SplashActivity.class).findViewById(R.id.rlSkip).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginLeadsToPhoneSignIn() {
        start(LoginActivity.class).findViewById(R.id.tvPhoneLogin).performClick();
        assertEquals(CallLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void phoneSignInChecksTheNumberAndTheCode() {
        CallLoginActivity login = start(CallLoginActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.etUserName);
        EditText code = (EditText) login.findViewById(R.id.etCode);
        View getCode = login.findViewById(R.id.llGetCode);

        getCode.performClick();
        // An empty number is refused first.
        assertEquals(text(R.string.login_user_name_should_not_null), toast());
        phone.setText("12345678901");
        getCode.performClick();
        // An 11-digit number starting with 12 fails the format rule checked in mobileNumberRule.
        assertEquals(text(R.string.user_name_should_format), toast());
        phone.setText("13800000001");
        login.findViewById(R.id.tvLogin).performClick();
        // Logging in with no code is refused before any server check.
        assertEquals(text(R.string.register_step2_verify_should_not_null), toast());
        login.findViewById(R.id.llGetCode).performClick();
        idle();
        String sms = smsCode("13800000001");
        // The "x" prefix turns the real code into a wrong one.
        code.setText("x" + sms);
        login.findViewById(R.id.tvLogin).performClick();
        idle();
        assertNull(BmobUser.getCurrentUser(MyUser.class));
        assertTrue(toast().contains("wrong SMS code"));
        // A wrong code signs nobody in and leaves the screen open for another try.
        assertFalse(login.isFinishing());

        code.setText(sms);
        login.findViewById(R.id.tvLogin).performClick();
        idle();
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        assertEquals("13800000001", user.getMobilePhoneNumber());
        // A new user's nickname starts as the phone number.
        assertEquals("13800000001", user.getNickName());
        assertEquals(1, StandInServer.find(MyUser.class).size());
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK leaves home as the only screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login.isFinishing());

        login = start(CallLoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText("13800000002");
        // With no active network, the get-code tap shows net_error and no code is recorded for the
        // number.
        shadowOf((ConnectivityManager) login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login.findViewById(R.id.llGetCode).performClick();
        idle();
        assertEquals(text(R.string.net_error), toast());
        assertNull(smsCode("13800000002"));
    }

    @Test
    public void getCodeCountsDownAndIsEnabledAgainAtTheEnd() throws Exception {
        CallLoginActivity login = start(CallLoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText("13800000001");
        View getCode = login.findViewById(R.id.llGetCode);
        TextView label = (TextView) login.findViewById(R.id.tvGetCodeAndSecond);
        getCode.performClick();
        idle();
        waitFor(() -> label.getText().toString().endsWith("s"));
        // The label shows a seconds count followed by "s", 0 to 69 by this pattern, and the button
        // stays disabled during the countdown.
        assertTrue(label.getText().toString().matches("[1-6]?[0-9]s"));
        assertFalse(getCode.isEnabled());
        // The countdown runs on a real timer: skip to its last second.
        Field seconds = CallLoginActivity.class.getDeclaredField("mSendCodeTime");
        seconds.setAccessible(true);
        seconds.setInt(login, 1);
        waitFor(() -> getCode.isEnabled());
        assertEquals(text(R.string.login_get_code), label.getText().toString());
    }

    @Test
    public void mobileNumberRule() {
        // Eleven digits beginning with 19 pass. Ten digits, a 12 prefix or a letter fail.
        assertTrue(InputStringCheckUtils.isMobileNO("19912345678"));
        assertFalse(InputStringCheckUtils.isMobileNO("1381234567"));
        assertFalse(InputStringCheckUtils.isMobileNO("12812345678"));
        assertFalse(InputStringCheckUtils.isMobileNO("1381234567a"));
    }

    @Test
    public void webShowsContentAsText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("content", "hello");
        WebActivity web = start(WebActivity.class, intent);
        assertEquals("hello", ((TextView) web.findViewById(R.id.tvContent)).getText().toString());
        // With a "content" extra, the text view shows that text and the WebView is GONE.
        assertEquals(View.GONE, web.findViewById(R.id.wvWeb).getVisibility());
    }
}
