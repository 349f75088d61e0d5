/*
 * Sets up crash reporting through CrashReport and the app's CrashHandler once, when the
 * application process starts.
 */
package quavotec.shujubao.utils;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashHandler.getInstance().init(this);
    }
}
