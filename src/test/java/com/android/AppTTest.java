package com.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.wt.here.AppTestCase;
import com.wt.here.R;
import com.wt.here.t.user.FindPwdT;
import com.wt.here.t.user.LoginT;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** AppT wires @OnClick methods to their views after setContentView and opens pages with their extras. */
public class AppTTest extends AppTestCase {

    @Test
    public void clickOnAnnotatedViewOpensPageForResultWithExtra() {
        LoginT login = launch(LoginT.class, null);
        login.findViewById(R.id.login_to_find_text).performClick();

        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FindPwdT.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(123, started.requestCode);
        assertEquals("login", started.intent.getStringExtra("setting"));
    }
}
