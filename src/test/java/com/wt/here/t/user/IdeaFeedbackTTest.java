/*
 * Covers the feedback screen: a message is posted and the screen finishes, while blank text,
 * over-long text and a refused token are handled with the screen left open. Text goes in through
 * type rather than setText, so the screen's length limit and its character counter react as they
 * would to typing.
 */
package com.wt.here.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class IdeaFeedbackTTest extends AppTestCase {

    /** Types at the cursor, as the keyboard does. */
    private static void type(EditText et, String text) {
        // Inserting at the selection start appends after earlier input, so later calls add to what
        // the field already holds instead of replacing it.
        et.getText().insert(et.getSelectionStart(), text);
    }

    @Test
    public void feedbackIsSent() throws Exception {
        loginNewDriver("13800004444", 0);
        IdeaFeedbackT idea = launch(IdeaFeedbackT.class, null);
        type(idea.findViewById(R.id.idea_content_txt), "抢单页面加载太慢");
        idea.findViewById(R.id.idea_btn).performClick();
        waitFor("sent", () -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(idea.isFinishing());
    }

    @Test
    public void emptyIsRefusedLongIsCutAndAServerRefusalIsShown() throws Exception {
        loginNewDriver("13800004444", 0);
        IdeaFeedbackT idea = launch(IdeaFeedbackT.class, null);
        EditText content = idea.findViewById(R.id.idea_content_txt);
        type(content, "   ");
        idea.findViewById(R.id.idea_btn).performClick();
        // The blank-only text is refused on the spot, before any request, so the toast is checked
        // without waiting.
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());

        // With what the field already holds, these two inserts go past 200 characters; the field
        // ends at exactly 200 and the counter label shows "200".
        type(content, "好".repeat(199));
        type(content, "多出");
        assertEquals(200, content.length());
        assertEquals("200", ((TextView) idea.findViewById(R.id.idea_left_zishu_txt)).getText().toString());

        // A replaced token makes the server refuse the post, so the refusal toast appears and the
        // screen, with its text, stays open.
        App.setSp("SP_LAST_LOGIN_USER_TOKEN", "stale-token");
        idea.findViewById(R.id.idea_btn).performClick();
        waitFor("refusal", () -> "无效的授权".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(idea.isFinishing());
    }
}
