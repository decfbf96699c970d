/*
 * Tests ShareT's share buttons. The SMS button starts a view intent with the SMS MIME type and a
 * prefilled sms_body. Under Robolectric, the other two buttons start nothing and the screen stays
 * open.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wt.here.AppTestCase;
import com.wt.here.R;

import org.junit.Test;

public class ShareTTest extends AppTestCase {

    @Test
    public void smsCarriesTheLinkAndWeChatWithoutTheAppOpensNothing() {
        ShareT share = launch(ShareT.class, null);
        share.findViewById(R.id.duanxin).performClick();
        // nextStartedActivity takes the next recorded intent; the later null means neither of the
        // other buttons started anything.
        Intent sms = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").startsWith("http://d.firim.top/vb43点击下载"));

        // no WeChat installed: the SDK refuses both requests and nothing is opened
        share.findViewById(R.id.share_weixin).performClick();
        share.findViewById(R.id.share_friend).performClick();
        assertNull(nextStartedActivity());
        assertFalse(share.isFinishing());
    }
}
