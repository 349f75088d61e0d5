/*
 * Drives the bill upload flow end to end through AppStart's step language against the shared
 * Backend. enterBill logs in, fills step three and moves on to step four. Each test then pays
 * through PayTask, whose answer answerPaid fixes, and checks the screen that follows, the bill the
 * backend stored, its uploaded objects and the schemes of the requests. offline and
 * backend.refused force upload and order failures. Backend state is read under its lock because
 * its connection threads write the same collections.
 */
package quavotec.shujubao;

import android.widget.Button;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import quavotec.shujubao.activity.LookDetailsBillActivity;
import quavotec.shujubao.activity.UpLoadStepFiveActivity;
import quavotec.shujubao.activity.UpLoadStepFourActivity;
import quavotec.shujubao.activity.UpLoadStepOneActivity;
import quavotec.shujubao.activity.UpLoadStepThreeActivity;
import quavotec.shujubao.utils.ACache;
import standin.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UploadTest extends AppCase {
    /** Logs in and fills step three with a bill of that money and those photos: step four shows. */
    private void enterBill(String money, String... photos) {
        login();
        // Index 0 is clicked on two category screens in a row, so the bill gets a top category and
        // one of its children; the first test expects that pair as 办公费用/办公用品.
        steps("click txt_upload; click txt_type_name 0; click txt_type_name 0;"
                + " type edt_company 示例公司; type edt_bill_code B001; type edt_money " + money);
        // There are only three photo slots, so a fourth photo would index past this array and
        // throw.
        String[] slots = {"img_one", "img_two", "img_three"};
        for (int i = 0; i < photos.length; i++) {
            // The slot click starts an ACTION_PICK that AppStart holds on to; the pick step then
            // answers it with the given file.
            steps("click " + slots[i] + "; pick " + photos[i]);
        }
        steps("click btn_next");
    }

    @Test
    public void unpaidAlipayBillLandsWithItsPhotosAndOpensTheInProcessList() throws Exception {
        enterBill("100", photo("a.jpg"), photo("b.jpg"));
        assertTrue(AppStart.current() instanceof UpLoadStepFourActivity);
        steps("click linear_zhb_pay; click btnPay");
        assertTrue(AppStart.current() instanceof LookDetailsBillActivity);
        assertTrue(shows("示例公司"));
        String order = ACache.get(AppStart.current()).getAsString("order");
        // Backend.answer is synchronized on the same object while it adds to bills, objects and
        // requests, so reading under this lock gives a consistent picture.
        synchronized (backend) {
            Map<String, String> bill = backend.bill(order);
            assertEquals("办公费用/办公用品", bill.get("catename"));
            assertEquals("1", bill.get("out_trade_type"));
            // Backend.pay charges 9% at scale 2: 100 × 0.09 = 9.00.
            assertEquals("9.00", bill.get("fee"));
            assertEquals(2, backend.objects.size());
            for (String key : backend.objects.keySet()) {
                // Each key must be bill/, digits (get_up_dir's date folder), 32 hex chars and a 0
                // or 1 before .jpg. It must also appear in the bill's imgurl JSON.
                assertTrue(key, key.matches("bill/\\d+/[0-9a-f]{32}[01]\\.jpg"));
                assertTrue(bill.get("imgurl").contains(key));
            }
            for (String request : backend.requests) {
                // Backend records https only for requests that arrived over the TLS socket after a
                // CONNECT, so this proves these calls did not go out as plain http.
                if (request.matches(".*(get_app_config|bill_pay|maxApi|aliyuncs).*")) assertTrue(request, request.startsWith("https://"));
            }
        }
        assertTrue(requested("https://sjb.example/maxApi.php"));
    }

    @Test
    public void failedUploadOrOrderOffersTheStepBack() throws Exception {
        enterBill("100", photo("a.jpg"));
        // With the network off, the pay attempt fails early and btnPay must carry the failure text
        // asserted next while staying on step four.
        offline(true);
        steps("click btnPay");
        assertEquals("\u4e0a\u4f20\u5931\u8d25", ((Button) AppStart.find("btnPay", 0)).getText().toString());
        offline(false);
        // Each round refuses one path, first the bill order and then the payment order. Either way
        // the app must stay on step four, show the asserted text and offer btnPrevious.
        for (String refused : new String[]{"Bill/bill_pay", "AppPayApi/setOrder"}) {
            // Clearing first keeps the previous round's refused path from masking what the second
            // one does.
            backend.refused.clear();
            backend.refused.add(refused);
            // Going back to step three and forward again restarts step four before the next
            // payment attempt.
            steps("click btnPrevious; click btn_next; click linear_zhb_pay; click btnPay");
            assertTrue(AppStart.current() instanceof UpLoadStepFourActivity);
            assertEquals("\u652f\u4ed8\u5931\u8d25", ((Button) AppStart.find("btnPay", 0)).getText().toString());
            assertTrue(AppStart.find("btnPrevious", 0).isShown());
        }
    }

    @Test
    public void payBeforeTheUploadFolderCameFetchesItAndUploadsNothing() throws Exception {
        enterBill("100", photo("a.jpg"));
        // Step four is re-entered while offline. The first pay after coming back uploads nothing,
        // and only the second one reaches the bill details with an object under bill/.
        offline(true);
        steps("click btnPrevious; click btn_next");
        offline(false);
        steps("click linear_zhb_pay; click btnPay");
        assertTrue(backend.objects.isEmpty());
        steps("click btnPay");
        assertTrue(AppStart.current() instanceof LookDetailsBillActivity);
        assertTrue(backend.objects.keySet().iterator().next().startsWith("bill/"));
    }

    @Test
    public void categoriesRefusedByTheBackendLeaveAnEmptyList() {
        login();
        // A refused billCate answers status 0, so step one opens but lists no category.
        backend.refused.add("AppApi/billCate");
        steps("click txt_upload");
        assertTrue(AppStart.current() instanceof UpLoadStepOneActivity);
        assertTrue(!shows("办公费用"));
    }

    @Test
    public void paidAlipayBillOpensStepFiveWhoseButtonNamesTheOrder() throws Exception {
        // answerPaid sets a static flag, so every later payV2 in this JVM answers 9000 until it is
        // set back.
        PayTask.answerPaid(true);
        enterBill("250", photo("a.png"));
        // 22.50 is 9% of 250, the same rate Backend.pay uses, and it is shown before any order
        // exists.
        assertTrue(((Button) AppStart.find("btnPay", 0)).getText().toString().contains("22.50"));
        steps("click linear_zhb_pay; click btnPay");
        assertTrue(AppStart.current() instanceof UpLoadStepFiveActivity);
        String order = ACache.get(AppStart.current()).getAsString("order");
        steps("click btnXiaoDao");
        // The get_xdw_url answer is the portal URL carrying the user's code and the order.
        // AppStart records it as an opens: line because the app hands it to another app.
        assertTrue(AppStart.said().contains("opens: http://upload-portal.example/#/upload?code=C1001&order=" + order));
    }

    @Test
    public void stepThreeRefusesABillStepFourCouldNotShow() throws Exception {
        login();
        // Index 1 is picked on both category screens and only the company is filled. Each later
        // btn_next adds one field and must toast the message for the first field still missing.
        steps("click txt_upload; click txt_type_name 1; click txt_type_name 1; type edt_company 示例公司; click btn_next");
        assertEquals("请输入票据编号", ShadowToast.getTextOfLatestToast());
        // 1.2.3 is not a valid amount, so the money check refuses it even though the bill code is
        // now filled.
        steps("type edt_bill_code B001; type edt_money 1.2.3; click btn_next");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        steps("type edt_money 80; click btn_next");
        assertEquals("请至少上传一张票据图片", ShadowToast.getTextOfLatestToast());
        assertTrue(AppStart.current() instanceof UpLoadStepThreeActivity);
        assertTrue(shows("差旅费用/住宿费"));
    }
}
