/*
 * Opens the integral screen and checks how its recharge list pages. It loads 10 rows first, with
 * row 1 on a light grey background. A load-more fails while offline, a retry brings 5 more rows,
 * and a final load-more shows the end-of-data toast.
 */
package quavotec.shujubao;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.AppStart;

import static org.junit.Assert.assertEquals;

public class IntegralTest extends AppCase {
    @Test
    public void rechargeListLoadsPageByPageUntilTheEnd() throws Exception {
        login();
        steps("click txt_integer");
        RecyclerView list = (RecyclerView) AppStart.find(RecyclerView.class);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(0xfff1f1f1, ((ColorDrawable) AppStart.find("linear", 1).getBackground()).getColor());
        offline(true);
        steps("more");
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        offline(false);
        // moreAgain scrolls up first so the end is reached again by a downward scroll.
        moreAgain();
        assertEquals(15, list.getAdapter().getItemCount());
        steps("more");
        assertEquals("无更多数据加载！", ShadowToast.getTextOfLatestToast());
    }
}
