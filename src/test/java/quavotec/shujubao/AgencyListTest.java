/*
 * Seeds a paid agency bill (out_trade_type 2, status 0), then checks four things. The bill is
 * missing from the agency list's first view and appears after linearSuccess is clicked. Its
 * details open and close. Once the backend marks it status 1, it shows when the list is reopened.
 * Its image button opens ShowImageActivity.
 */
package quavotec.shujubao;

import android.view.View;

import org.junit.Test;

import java.util.Map;

import quavotec.shujubao.activity.ShowImageActivity;
import standin.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AgencyListTest extends AppCase {
    @Test
    public void agencyBillWaitsThenShowsAsAudited() {
        Map<String, String> bill = addBill("shopname", "代理公司", "out_trade_type", "2", "pay_status", "1");
        login();
        steps("click txt_look_agency");
        assertTrue(shows("已审核"));
        assertFalse(shows("代理公司"));
        steps("click linearSuccess");
        assertTrue(shows("代理公司"));
        steps("click relative_lookdetails");
        assertEquals(View.VISIBLE, AppStart.find("linear_bill_details", 0).getVisibility());
        steps("click relative_lookdetails");
        // The second click collapses the details again, so the bill_sn shown inside them is no
        // longer among the visible texts.
        assertFalse(shows(bill.get("bill_sn")));
        // Sets the bill's status to 1 on the backend, leaves and reopens the agency list, whose
        // first view now includes the bill.
        steps("bill " + bill.get("order_sn") + " status=1; back; click txt_look_agency");
        assertTrue(shows("代理公司"));
        steps("click relative_lookImage");
        assertTrue(AppStart.current() instanceof ShowImageActivity);
    }
}
