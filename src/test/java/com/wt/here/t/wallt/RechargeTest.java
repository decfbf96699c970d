/*
 * Checks the recharge screen's amount and pay way choices. A chosen amount tile gets the tag "1"
 * and enables submit. Submitting with the default pay way ends in the default HTTP error toast,
 * and the WeChat layout's pay way refuses with a version notice.
 */
package com.wt.here.t.wallt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.AppT;
import com.wt.here.AppTestCase;
import com.wt.here.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends AppTestCase {

    @Test
    public void choosesAnAmountAndPayWayButStartsNoOrder() throws Exception {
        loginNewDriver("13800000013", 0);
        Recharge recharge = launch(Recharge.class, null);
        recharge.findViewById(R.id.recharge_two_hundred_layout).performClick();
        // The chosen amount tile is marked by a tag of "1".
        assertEquals("1", recharge.findViewById(R.id.recharge_two_hundred_layout).getTag());
        assertTrue(recharge.findViewById(R.id.recharge_submit_btn).isEnabled());
        // Alipay: the screen names no order request, so the submit ends in the plain failure
        recharge.findViewById(R.id.recharge_submit_btn).performClick();
        waitFor("no order", () -> AppT.DEFAULT_HTTP_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // WeChat Pay: no WeChat client here
        recharge.findViewById(R.id.recharge_wechat_pay_layout).performClick();
        recharge.findViewById(R.id.recharge_submit_btn).performClick();
        // With no client present the screen reports the version as too low.
        assertEquals("当前微信版本过低,不能进行支付操作", ShadowToast.getTextOfLatestToast());
    }
}
