/*
 * Asks the inherited audited-bill list for audit status "0" instead, leaving its loading and
 * display unchanged.
 */
package quavotec.shujubao.fragment;

//代理单据：待审核，列表同已审核，只是 status 为 "0"
public class WaitAuditFragment extends AlreadyAuditFragment {

    @Override
    protected String getAuditStatus() {
        return "0";
    }
}
