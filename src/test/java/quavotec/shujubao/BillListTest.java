/*
 * Checks the bill lists behind txt_look_bill: paging through finished bills, the state panel each
 * in-process row shows, deleting and re-paying a row, uploading a remittance voucher for a pending
 * bill, and the image viewer for three imgurl shapes. rows counts the adapter items of the
 * screen's RecyclerView, and shown reads a view's visibility by its id name in the current
 * activity.
 */
package quavotec.shujubao;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import quavotec.shujubao.activity.ShowImageActivity;
import quavotec.shujubao.activity.UpLoadPagerActivity;
import standin.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillListTest extends AppCase {
    private static int rows() {
        return ((RecyclerView) AppStart.find(RecyclerView.class)).getAdapter().getItemCount();
    }

    private static int shown(String id) {
        // getIdentifier gives 0 for an unknown name, findViewById then gives null, and a misspelt
        // id fails with NullPointerException.
        return AppStart.current().findViewById(AppStart.current().getResources()
                .getIdentifier(id, "id", AppStart.current().getPackageName())).getVisibility();
    }

    @Test
    public void doneTabPagesThroughTheFinishedBills() throws Exception {
        // Eleven finished bills, ids 500 to 510, plus one unfinished bill give a first page of 10
        // and a second page of 1.
        for (int i = 0; i < 11; i++) {
            addBill("status", "1", "pay_status", "1");
        }
        addBill("shopname", "未完成公司");
        login();
        steps("click txt_look_bill");
        assertEquals(10, rows());
        // 公司510 being on the first page shows that the page is not the ten lowest ids.
        assertTrue(shows("公司510"));
        steps("click relative_lookdetails 0");
        assertEquals(View.VISIBLE, shown("linear_bill_details"));
        steps("click relative_lookdetails 1");
        // isShown also requires every parent to be visible, so this checks row 1's details really
        // appear on screen.
        assertTrue(AppStart.find("linear_bill_details", 1).isShown());
        offline(true);
        // Offline, the load-more request fails with the network toast.
        steps("more");
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        offline(false);
        // moreAgain triggers load-more again after the failed one, and the page of one bill brings
        // the count to 11.
        moreAgain();
        assertEquals(11, rows());
        // Another load-more finds no more bills and shows the end-of-data toast.
        steps("more");
        assertEquals("无更多数据加载！", ShadowToast.getTextOfLatestToast());
        // The unfinished bill never appears among the finished ones.
        assertTrue(!shows("未完成公司"));
    }

    @Test
    public void inProcessRowsShowThePanelOfTheirState() {
        addBill("bill_sn", "UNPAID");
        addBill("bill_sn", "PENDING", "pay_status", "2");
        addBill("bill_sn", "VOUCHED", "pay_status", "2", "voucher", "bill/v.jpg");
        addBill("bill_sn", "REJECTED", "pay_status", "2", "status", "4", "status_remark", "金额不符");
        addBill("bill_sn", "AGENCY", "out_trade_type", "2", "status_remark", "代理审核失败");
        login();
        steps("click txt_look_bill; click linearProcess");
        // The five bills were added in the order seeded above, but expected lists them in the
        // adapter's order, newest first.
        RecyclerView list = (RecyclerView) AppStart.find(RecyclerView.class);
        // Each entry holds the bill_sn, the only panel that must be visible, and a text the row
        // must show. UNPAID (pay_status 0) shows linear_no_pay; PENDING and VOUCHED (pay_status 2)
        // show needReLoad with text that depends on whether voucher is set; REJECTED (status 4)
        // shows noPass with its remark; the agency bill shows linear_no_agency with its remark.
        String[] expected = {"AGENCY linear_no_agency 代理审核失败", "REJECTED noPass 金额不符", "VOUCHED needReLoad 已上传汇款凭证",
                "PENDING needReLoad 补传汇款凭证", "UNPAID linear_no_pay 待付款"};
        assertEquals(5, list.getAdapter().getItemCount());
        // One holder is shared across all rows so that a panel left visible by an earlier bind
        // would show up.
        RecyclerView.ViewHolder reused = list.getAdapter().createViewHolder(list, 0);
        for (int i = 0; i < expected.length * 2; i++) {
            // Even i binds a fresh holder and odd i rebinds the shared one to the same row; e.g.
            // i=3 binds row 1 into the shared holder after it last held row 0.
            RecyclerView.ViewHolder row = i % 2 == 0 ? list.getAdapter().createViewHolder(list, 0) : reused;
            list.getAdapter().bindViewHolder(row, i / 2);
            String[] want = expected[i / 2].split(" ");
            StringBuilder panels = new StringBuilder();
            // Joins the names of the visible panels, so the result equals the expected name only
            // when exactly that one panel is visible.
            for (String panel : new String[]{"linear_no_pay", "needReLoad", "noPass", "linear_no_agency"}) {
                View view = row.itemView.findViewById(row.itemView.getResources().getIdentifier(panel, "id", "quavotec.shujubao"));
                panels.append(view.getVisibility() == View.VISIBLE ? panel : "");
            }
            // The bill_sn serves as the failure message.
            assertEquals(want[0], panels.toString(), want[1]);
            // text collects only visible TextViews, so text inside a hidden panel does not count.
            assertTrue(want[0], text(row.itemView).contains(want[2]));
        }
    }

    private static String text(View view) {
        // Walks depth-first, skips any hidden view together with its children, and ends each
        // visible TextView's text with '|'.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void deleteDropsTheRowAndTheBillAndRePayPaysTheRowsOrder() {
        // Rows are newest first, so row 1 of the two is this first-added bill, the one deleted
        // below.
        Map<String, String> gone = addBill();
        addBill("bill_sn", "KEEP");
        login();
        steps("click txt_look_bill; click linearProcess; click relative_delete 1");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows());
        synchronized (backend) {
            // The backend no longer holds any bill with that order_sn.
            assertNull(backend.bill(gone.get("order_sn")));
        }
        // Makes PayTask report a payment for the re-pay below.
        PayTask.answerPaid(true);
        steps("click state2; click linear_zhb_pay");
        assertEquals("\u652f\u4ed8\u6210\u529f", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voucherUploadedForAPendingBillShowsOnItsRow() throws Exception {
        // pay_status 2 gives the row the needReLoad panel and its reload button.
        Map<String, String> bill = addBill("pay_status", "2");
        login();
        steps("click txt_look_bill; click linearProcess; click reload");
        assertTrue(AppStart.current() instanceof UpLoadPagerActivity);
        // Uploading before a voucher is chosen is refused with a toast.
        steps("click btn_upload");
        assertEquals("请选择汇款凭证", ShadowToast.getTextOfLatestToast());
        steps("click img_voucher; pick " + photo("v.jpg") + "; click btn_upload");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        synchronized (backend) {
            // bill is the map the backend holds, so the voucher the upload stored is visible here;
            // it must end in .jpg and name a stored object.
            assertTrue(bill.get("voucher").endsWith(".jpg"));
            assertTrue(backend.objects.containsKey(bill.get("voucher")));
        }
        steps("back; click txt_look_bill; click linearProcess");
        // With voucher set, the row now shows the uploaded-voucher text.
        assertTrue(shows("已上传汇款凭证"));
        steps("click linear_pz");
        assertTrue(AppStart.current() instanceof ShowImageActivity);
        // The voucher viewer shows a single image, and its loading indicator is gone once the
        // image has loaded.
        assertEquals(View.GONE, shown("img2"));
        assertEquals(View.GONE, shown("loading"));
    }

    @Test
    public void billImagesShowAsListedNumberedOrMissing() {
        // Three imgurl shapes: a JSON array of three keys, an object numbered from "1", and the
        // default empty object.
        addBill("status", "1", "imgurl", "[\"bill/l1.jpg\",\"bill/l2.jpg\",\"bill/l3.jpg\"]");
        addBill("status", "1", "imgurl", "{\"1\":\"bill/n1.jpg\",\"2\":\"bill/n2.jpg\"}");
        addBill("status", "1");
        login();
        steps("click txt_look_bill; click relative_lookImage 0");
        // Row 0 is the newest bill, the one with the empty imgurl: img2 stays hidden and img1
        // shows the icon_null placeholder.
        assertEquals(View.GONE, shown("img2"));
        assertEquals(R.mipmap.icon_null, shadowOf(AppStart.find("img1", 0).getBackground()).getCreatedFromResId());
        // Row 1 is the numbered object with two images, so img2 shows and img3 stays hidden; row 2
        // is the array of three.
        steps("back; click relative_lookImage 1");
        assertEquals(View.VISIBLE, shown("img2"));
        assertEquals(View.GONE, shown("img3"));
        steps("back; click relative_lookImage 2");
        assertEquals(View.VISIBLE, shown("img3"));
    }
}
