/*
 * Feeds raw reply strings to HttpResult.createWith and checks success, payload, message and
 * timeout. RetCode 0 and 120 keep Data, RetCode 0 without Data yields a JSONObject payload,
 * RetCode 1 drops the payload, and empty or non-JSON text reads as a timeout.
 */
package com.wt.here.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HttpResultTest {

    @Test
    public void parsesSuccessFailureAndBlankReplies() {
        HttpResult ok = HttpResult.createWith("{\"RetCode\":0,\"RetMsg\":\"成功\",\"Data\":{\"Token\":\"t1\"}}");
        assertTrue(ok.isSuccess());
        assertEquals("{\"Token\":\"t1\"}", ok.payload);

        HttpResult noData = HttpResult.createWith("{\"RetCode\":0,\"RetMsg\":\"成功\"}");
        assertTrue(noData.payload instanceof org.json.JSONObject);

        // RetCode 120 is not 0, yet its Data and message are kept, unlike the RetCode 1 reply
        // below.
        HttpResult kept = HttpResult.createWith("{\"RetCode\":120,\"RetMsg\":\"已报价\",\"Data\":\"5\"}");
        assertEquals("5", kept.payload);
        assertEquals("已报价", kept.returnMsg);

        HttpResult failed = HttpResult.createWith("{\"RetCode\":1,\"RetMsg\":\"密码错误\",\"Data\":\"x\"}");
        assertNull(failed.payload);

        HttpResult blank = HttpResult.createWith("");
        assertTrue(blank.isTimeout());
        // Text that is not JSON at all is treated like an empty reply.
        assertTrue(HttpResult.createWith("<html>").isTimeout());
    }
}
