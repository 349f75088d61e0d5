/*
 * Drives the agency-bill upload from the main screen to step four, then covers four cases: a paid
 * upload, an upload while offline, paying after the upload folder failed to load, and a bill
 * larger than the integral balance. enterAgencyBill fills one bill with company, code, amount and
 * one photo and presses next. The assertions then read the backend's bills, stored objects and
 * request log, locking the backend as AppCase does.
 */
package quavotec.shujubao;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import quavotec.shujubao.activity.UpLoadAgStepFiveActivity;
import quavotec.shujubao.activity.UpLoadAgStepFourActivity;
import standin.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AgencyUploadTest extends AppCase {
    private void enterAgencyBill(String money) throws Exception {
        login();
        // The two clicks on txt_type_name pick list rows 2 and then 0, which the first test
        // expects to store as the category 业务招待/餐饮费.
        steps("click txt_ag_upload; click txt_type_name 2; click txt_type_name 0; type edt_company 代理公司;"
                + " type edt_bill_code A001; type edt_money " + money + "; click img_one; pick " + photo("c.jpg") + "; click btn_next");
    }

    @Test
    public void agencyBillIsPaidInFlowIntegralAndStepFiveNamesItsOrder() throws Exception {
        enterAgencyBill("10");
        assertTrue(AppStart.current() instanceof UpLoadAgStepFourActivity);
        // An amount of 10 is shown on step four as 10.90 in flow integral.
        assertTrue(shows("10.90流转积分"));
        steps("click btnPay");
        assertTrue(AppStart.current() instanceof UpLoadAgStepFiveActivity);
        Map<String, String> bill;
        synchronized (backend) {
            // The bill just uploaded is the last one in the list, because bills are appended in
            // order.
            bill = backend.bills.get(backend.bills.size() - 1);
            assertEquals("2", bill.get("out_trade_type"));
            assertEquals("业务招待/餐饮费", bill.get("catename"));
            // imgurl holds a JSON object keyed by photo number; the regex pulls out the value
            // under key "1" and checks that the backend stored an object with that name.
            assertTrue(backend.objects.containsKey(bill.get("imgurl").replaceAll(".*\"1\":\"([^\"]+)\".*", "$1")));
        }
        assertTrue(requested("https://service.example/Aliyun/get_app_config"));
        assertTrue(requested("https://service.example/Bill/bill_agent_pay"));
        steps("click btnXiaoDao");
        // The page that btnXiaoDao opens must carry the user's code and the new bill's order_sn.
        assertTrue(AppStart.said().contains("opens: http://site-d.example/#upload?code=C1001&order=" + bill.get("order_sn")));
    }

    @Test
    public void failedUploadOffersTheStepBack() throws Exception {
        enterAgencyBill("10");
        // Going offline after step four makes the pay-and-upload fail, which relabels btnPay and
        // shows btnPrevious.
        offline(true);
        steps("click btnPay");
        assertEquals("上传失败", ((Button) AppStart.find("btnPay", 0)).getText().toString());
        assertTrue(AppStart.find("btnPrevious", 0).isShown());
    }

    @Test
    public void payBeforeTheUploadFolderCameFetchesItAndUploadsNothing() throws Exception {
        enterAgencyBill("10");
        offline(true);
        // Going back and forward while offline leaves step four without its upload folder.
        steps("click btnPrevious; click btn_next");
        offline(false);
        // The first pay only fetches the missing folder and stores no object; the second pay
        // uploads and reaches step five.
        steps("click btnPay");
        assertTrue(backend.objects.isEmpty());
        steps("click btnPay");
        assertTrue(AppStart.current() instanceof UpLoadAgStepFiveActivity);
        // Uploaded object keys start with the "bill/" folder.
        assertTrue(backend.objects.keySet().iterator().next().startsWith("bill/"));
    }

    @Test
    public void agencyBillBeyondTheIntegralIsRefusedWithTheBackendsMessage() throws Exception {
        enterAgencyBill("100000");
        steps("click btnPay");
        // The toast shows the backend's refusal text, and the flow stays on step four.
        assertEquals("流转积分不足", ShadowToast.getTextOfLatestToast());
        assertTrue(AppStart.current() instanceof UpLoadAgStepFourActivity);
    }
}
