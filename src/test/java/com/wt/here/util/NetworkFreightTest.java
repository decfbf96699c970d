/*
 * Checks that NetworkFreight, launched without an intent, stays open and, once waitFor returns,
 * has started no activity and shown no dialog or toast.
 */
package com.wt.here.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.wt.here.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NetworkFreightTest extends AppTestCase {

    @Test
    public void opensAndStartsNothing() {
        NetworkFreight page = launch(NetworkFreight.class, null);
        waitFor("idle", () -> true);
        assertFalse(page.isFinishing());
        assertNull(nextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
