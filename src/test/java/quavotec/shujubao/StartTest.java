/*
 * Launches the manifest's launcher activity through AppStart, then checks three things: it is
 * LoginActivity showing 登录 in txt_title, Robolectric built the application as MyApplication, and
 * CrashHandler's instance is the JVM's default uncaught exception handler.
 */
package quavotec.shujubao;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import quavotec.shujubao.activity.LoginActivity;
import quavotec.shujubao.utils.CrashHandler;
import quavotec.shujubao.utils.MyApplication;
import standin.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppCase {
    @Test
    public void launcherShowsTheLoginScreenUnderMyApplication() {
        Activity login = AppStart.launch();
        assertTrue(login instanceof LoginActivity);
        assertEquals("登录", ((TextView) login.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // assertSame needs getInstance to hand back one shared object; a handler built anew on
        // each call would fail this check even if one had been installed.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
