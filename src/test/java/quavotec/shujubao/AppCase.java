/*
 * Base for the app's Robolectric tests. Before each test it starts the backend, empties its bills,
 * refusals and stored objects, restores the network and sets PayTask not to report a payment. The
 * helpers drive the app through AppStart step strings, simulate losing the network by redirecting
 * the HTTP and HTTPS proxy port, and seed bills that belong to the logged-in supplier.
 */
package quavotec.shujubao;

import android.support.v7.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.AppStart;
import standin.Backend;

/** The app started from its launcher with the stand-in backend up, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Backend backend;

    @Before
    public void freshBackend() throws IOException {
        // Backend.start() runs for every test, so the state is reset below instead of being
        // assumed fresh.
        backend = Backend.start();
        // Locked as in the other helpers, because the app's requests can reach the backend from
        // other threads.
        synchronized (backend) {
            backend.bills.clear();
            backend.refused.clear();
            backend.objects.clear();
        }
        offline(false);
        // Tests that need a successful payment switch this to true themselves.
        PayTask.answerPaid(false);
    }

    /** Points the proxy setting at a closed port, as when the network is down, or back at the backend. */
    protected void offline(boolean down) throws IOException {
        int port = backend.port;
        if (down) {
            // Binds port 0 to get a free port and closes it at once, so connections to that port
            // are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        // The port is set for both schemes because the app calls both http and https addresses.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    /** Whether the backend got a request whose address starts so. */
    protected boolean requested(String start) {
        synchronized (backend) {
            for (String request : backend.requests) {
                // A prefix match, so a request with a query string after the address still counts.
                if (request.startsWith(start)) return true;
            }
        }
        return false;
    }

    /** Logs in as the seeded supplier demo01: the main screen shows. */
    protected static void login() {
        AppStart.launch();
        steps("type edt_acctout demo01; type edt_password 123456; click btn_login");
    }

    protected static void steps(String steps) {
        // Steps are split on semicolons and trimmed, so no single step can contain a semicolon.
        for (String step : steps.split(";")) {
            AppStart.step(step.trim());
        }
    }

    /** Scrolls the list up a little and then to its end again, as a user pulls for more once more. */
    protected static void moreAgain() {
        ((RecyclerView) AppStart.find(RecyclerView.class)).scrollBy(0, -200);
        // The upward scroll is needed because the list already sits at its end, and load-more
        // fires only on a downward scroll that reaches the end.
        steps("more");
    }

    protected static boolean shows(String text) {
        return AppStart.texts().contains(text);
    }

    /** A photo whose folder name has a dot, as an app's own folders have. */
    protected static String photo(String name) throws IOException {
        // The generated directory name keeps the dot of its prefix, e.g. quavotec.shujubao
        // followed by random digits.
        File dir = Files.createTempDirectory("quavotec.shujubao").toFile();
        File file = new File(dir, name);
        // The directory is registered before the file; deleteOnExit deletes in reverse order, so
        // the file goes first and the directory is empty when its turn comes.
        dir.deleteOnExit();
        file.deleteOnExit();
        Files.write(file.toPath(), ("photo " + name).getBytes("UTF-8"));
        return file.getPath();
    }

    /** A bill of demo01 kept by the stand-in backend; pairs of field and value override the defaults. */
    protected Map<String, String> addBill(String... fields) {
        Map<String, String> bill = new HashMap<>();
        // Ids count up from 500 by the current number of bills, so the first bill gets id 500,
        // order_sn SJB500 and shopname 公司500, and the eleventh gets 510.
        String id = String.valueOf(500 + backend.bills.size());
        String[] defaults = {"id", id, "uid", "1", "order_sn", "SJB" + id, "shopname", "公司" + id, "addtime", "2026-12-01 10:00:00",
                "money", "100", "fee", "9.00", "catename", "办公费用/办公用品", "bill_sn", "B" + id, "account", "",
                "pay_status", "0", "status", "0", "out_trade_type", "1", "voucher", "", "status_remark", "", "imgurl", "{}"};
        // Defaults go in first so the caller's pairs overwrite them; an odd number of fields
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < defaults.length; i += 2) {
            bill.put(defaults[i], defaults[i + 1]);
        }
        for (int i = 0; i < fields.length; i += 2) {
            bill.put(fields[i], fields[i + 1]);
        }
        synchronized (backend) {
            // The backend keeps this same map and it is also returned, so a test sees later
            // changes the app makes to the bill through it.
            backend.bills.add(bill);
        }
        return bill;
    }
}
