/*
 * Start driver standing in for a device: brings the stand-in Backend up (the proxy setting points
 * the app's hosts at it), starts the manifest's launcher activity under Robolectric, follows the
 * screens the app opens, runs the user's steps and prints what each screen shows.
 *   mvn -q test -Dtest=AppStart -Dsteps="type edt_acctout demo01; type edt_password 123456; click btn_login"
 * Steps, separated by ';': type ID TEXT | click ID [N] | pick FILE | more | back | bill ORDER|last KEY=VALUE..
 * Typed as the whole TEXT, the word SMS stands for the last code the stand-in sent to the phone number on the screen.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final List<Activity> screens = new ArrayList<>();
    private static ShadowActivity.IntentForResult pick;
    private static Activity picker;
    private static final List<String> said = new ArrayList<>();
    private static int toastCount, smsCount;

    @Test
    public void start() {
        launch();
        System.out.println(texts());
        int printed = 0;
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().length() > 0) {
                System.out.println("> " + step.trim());
                step(step.trim());
                for (; printed < said.size(); printed++) {
                    System.out.println(said.get(printed));
                }
                System.out.println(texts());
            }
        }
    }

    /** Starts the manifest's launcher activity with the stand-in backend up. */
    public static Activity launch() {
        Backend.start();
        screens.clear();
        pick = null;
        said.clear();
        toastCount = ShadowToast.shownToastCount();
        smsCount = Backend.start().sent.size();
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        settle();
        return current();
    }

    public static Activity current() {
        return screens.get(screens.size() - 1);
    }

    /** The toasts ("toast: TEXT"), the pages handed to other apps ("opens: URL") and the SMS the phone got
     *  ("sms to PHONE: CODE") since the launch, oldest first. */
    public static List<String> said() {
        return said;
    }

    public static void step(String step) {
        String[] w = step.split("\\s+", 3);
        if (w[0].equals("type")) {
            String text = w.length > 2 ? w[2] : "";
            ((TextView) find(w[1], 0)).setText(text.equals("SMS") ? lastCode() : text);
            return; // typing starts nothing to wait for
        } else if (w[0].equals("click")) {
            View view = find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent(); // a touch goes on to the clickable parent
            }
            view.performClick();
        } else if (w[0].equals("pick")) {
            shadowOf(picker).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(w[1]))));
        } else if (w[0].equals("more")) {
            ((RecyclerView) find(RecyclerView.class)).scrollBy(0, 100000);
        } else if (w[0].equals("back")) {
            // Back calls onBackPressed directly instead of dispatching a key event as a device
            // would.
            current().onBackPressed();
        } else if (w[0].equals("bill")) {
            Backend backend = Backend.start();
            synchronized (backend) {
                Map<String, String> bill = w[1].equals("last")
                        ? backend.bills.get(backend.bills.size() - 1) : backend.bill(w[1]);
                for (String pair : w[2].split("\\s+")) {
                    bill.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        settle();
    }

    /** Runs the main looper (and its clock) until the screen has stayed the same for a while. */
    public static void settle() {
        String last = null;
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 15 && System.currentTimeMillis() < end; ) {
            // Each round moves the main looper's clock on 250 ms but sleeps only 100 ms of real
            // time, so the app's timers fire sooner than on a device. Answers posted from network
            // threads still need the real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            follow();
            String now = current() + texts() + said;
            quiet = now.equals(last) ? quiet + 1 : 0;
            last = now;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void follow() {
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            said.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Backend backend = Backend.start();
        synchronized (backend) {
            for (; smsCount < backend.sent.size(); smsCount++) {
                said.add("sms to " + backend.sent.get(smsCount)[0] + ": " + backend.sent.get(smsCount)[1]);
            }
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (intent.getComponent() != null) {
                open(intent);
            } else if (Intent.ACTION_PICK.equals(intent.getAction())) {
                pick = next;
                picker = current();
            } else {
                // An intent with no component other than ACTION_PICK is only recorded as an opens:
                // line; a device would start the app that handles it.
                said.add("opens: " + intent.getData());
            }
        }
        // Finished activities are only dropped from the list here, never destroyed as on a device,
        // and the first screen is always kept.
        for (int i = screens.size() - 1; i >= 0 && screens.size() > 1; i--) {
            if (screens.get(i).isFinishing()) {
                screens.remove(i);
            }
        }
    }

    /** The last code sent to the phone number typed in edt_phone, or "" when none was. */
    private static String lastCode() {
        String phone = ((TextView) find("edt_phone", 0)).getText().toString();
        Backend backend = Backend.start();
        synchronized (backend) {
            for (int i = backend.sent.size() - 1; i >= 0; i--) {
                if (backend.sent.get(i)[0].equals(phone)) return backend.sent.get(i)[1];
            }
        }
        return "";
    }

    private static void open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** What the current screen shows, top to bottom. */
    public static String texts() {
        StringBuilder out = new StringBuilder("[" + current().getClass().getSimpleName() + "]\n");
        collect(current().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            out.append("[page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]\n");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                out.append(text.getText()).append('\n');
            } else if (text.getHint() != null) {
                out.append('(').append(text.getHint()).append(")\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The n-th shown view (from 0) with that id name on the current screen. */
    public static View find(String id, int n) {
        int value = current().getResources().getIdentifier(id, "id", current().getPackageName());
        List<View> found = new ArrayList<>();
        search(current().getWindow().getDecorView(), value, null, found);
        if (found.size() <= n) {
            throw new IllegalStateException(id + " #" + n + " is not shown on " + current().getClass().getSimpleName());
        }
        return found.get(n);
    }

    public static View find(Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        search(current().getWindow().getDecorView(), View.NO_ID, type, found);
        return found.get(0);
    }

    private static void search(View view, int id, Class<? extends View> type, List<View> found) {
        if (view.isShown() && (type == null ? view.getId() == id : type.isInstance(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                search(((ViewGroup) view).getChildAt(i), id, type, found);
            }
        }
    }
}
