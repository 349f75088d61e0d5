package quavotec.shujubao;

import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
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
    public void freshBackend() {
        backend = Backend.start();
        synchronized (backend) {
            backend.bills.clear();
        }
        PayTask.answerPaid(false);
    }

    /** Logs in as the seeded supplier demo01: the main screen shows. */
    protected static void login() {
        AppStart.launch();
        steps("type edt_acctout demo01; type edt_password 123456; click btn_login");
    }

    protected static void steps(String steps) {
        for (String step : steps.split(";")) {
            AppStart.step(step.trim());
        }
    }

    protected static boolean shows(String text) {
        return AppStart.texts().contains(text);
    }

    /** A photo whose folder name has a dot, as an app's own folders have. */
    protected static String photo(String name) throws IOException {
        File dir = Files.createTempDirectory("quavotec.shujubao").toFile();
        File file = new File(dir, name);
        dir.deleteOnExit();
        file.deleteOnExit();
        Files.write(file.toPath(), ("photo " + name).getBytes("UTF-8"));
        return file.getPath();
    }

    /** A bill of demo01 kept by the stand-in backend; pairs of field and value override the defaults. */
    protected Map<String, String> addBill(String... fields) {
        Map<String, String> bill = new HashMap<>();
        String id = String.valueOf(500 + backend.bills.size());
        String[] defaults = {"id", id, "uid", "1", "order_sn", "SJB" + id, "shopname", "公司" + id, "addtime", "2026-12-01 10:00:00",
                "money", "100", "fee", "9.00", "catename", "办公费用/办公用品", "bill_sn", "B" + id, "account", "",
                "pay_status", "0", "status", "0", "out_trade_type", "1", "voucher", "", "status_remark", "", "imgurl", "{}"};
        for (int i = 0; i < defaults.length; i += 2) {
            bill.put(defaults[i], defaults[i + 1]);
        }
        for (int i = 0; i < fields.length; i += 2) {
            bill.put(fields[i], fields[i + 1]);
        }
        synchronized (backend) {
            backend.bills.add(bill);
        }
        return bill;
    }
}
