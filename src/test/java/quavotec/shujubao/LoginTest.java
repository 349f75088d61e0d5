/*
 * Covers password login, SMS-code login, the format checks both forms make before calling the
 * backend, and the forgot-password page. The password test also checks several effects of logging
 * in. It checks what the login caches in ACache and that the account is refilled while the
 * password is neither refilled nor stored. It also checks that the login went over https only.
 */
package quavotec.shujubao;

import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import quavotec.shujubao.activity.LoginActivity;
import quavotec.shujubao.activity.MainActivity;
import quavotec.shujubao.activity.SMSLoginActivity;
import quavotec.shujubao.utils.ACache;
import standin.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppCase {
    @Test
    public void passwordLoginOpensTheMainScreenAndCachesTheUser() {
        login();
        assertTrue(AppStart.current() instanceof MainActivity);
        ACache cache = ACache.get(AppStart.current());
        // Login caches the user's sid and code, and the main WebView loads an address built from
        // that sid.
        assertEquals("1", cache.getAsString("sid"));
        assertEquals("C1001", cache.getAsString("code"));
        assertEquals("http://portal.example/Index/index/sid/1.html",
                shadowOf((WebView) AppStart.find("web_main", 0)).getLastLoadedUrl());
        // Relaunching brings back the login screen with the account filled in.
        AppStart.launch();
        assertEquals("demo01", ((EditText) AppStart.find("edt_acctout", 0)).getText().toString());
        assertEquals("", ((EditText) AppStart.find("edt_password", 0)).getText().toString());
        assertNull(cache.getAsString("password"));
        assertTrue(requested("https://service.example/AppApi/userLogin"));
        // The same login path over plain http must not have been requested.
        assertTrue(!requested("http://service.example/AppApi/userLogin"));
    }

    @Test
    public void passwordLoginChecksTheFormatThenTheBackend() {
        AppStart.launch();
        // A two-letter account fails the account format check.
        steps("type edt_acctout ab; type edt_password 123456; click btn_login");
        assertEquals("用户名格式不对", ShadowToast.getTextOfLatestToast());
        // A five-character password fails the password format check.
        steps("type edt_acctout demo01; type edt_password 12345; click btn_login");
        assertEquals("密码格式不对", ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong password reaches the backend, which refuses it, and the login
        // screen stays open.
        steps("type edt_password 1234567; click btn_login");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(AppStart.current() instanceof LoginActivity);
    }

    @Test
    public void smsLoginWithTheCodeTheBackendSent() {
        AppStart.launch();
        // The backend accepts the code "SMS", and after login the phone number is cached.
        steps("click sms_code; type edt_name 张三; type edt_phone 13800000000; click btn_code; type edt_code SMS; click btn_login");
        assertTrue(AppStart.current() instanceof MainActivity);
        assertEquals("13800000000", ACache.get(AppStart.current()).getAsString("phone"));
        // SMS login is sent to a different host from password login.
        assertTrue(requested("https://shop-a.example/AppApi/userMesLogin"));
    }

    @Test
    public void smsLoginRefusesAWrongCodeAndAPhoneChangedAfterSending() {
        AppStart.launch();
        // A five-digit phone number fails the format check before any code is sent.
        steps("click sms_code; type edt_name 张三; type edt_phone 12345; click btn_code");
        assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the SMS screen open.
        steps("type edt_phone 13800000000; click btn_code; type edt_code 12345x; click btn_login");
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        assertTrue(AppStart.current() instanceof SMSLoginActivity);
        // Changing the phone after the code was sent is refused even with the right code.
        steps("type edt_code SMS; type edt_phone 13800000001; click btn_login");
        assertEquals("两次输入手机号码不一致！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordShowsItsPageAndClosesOnTheLoginPage() {
        AppStart.launch();
        steps("click txt_froget_ps");
        WebView web = (WebView) AppStart.find("web_forget", 0);
        // The forgot-password page is loaded into web_forget first.
        assertEquals("http://portal.example/Login/back/sid/MTM0.html", shadowOf(web).getLastLoadedUrl());
        // Feeding the WebViewClient a navigation to the login page makes the activity finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/Login/index/sid/MTM0.html");
        assertTrue(AppStart.current().isFinishing());
    }
}
