package com.wt.here.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wt.here.App;
import com.wt.here.AppTestCase;
import com.wt.here.core.HttpService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** HttpRequest, the base of HttpService, against the backend replacement. */
public class HttpRequestTest extends AppTestCase {

    @Test
    public void signsCodeRequestsSendsTokenAndUploadsFiles() throws Exception {
        // requestMd5: the server accepts the sign and keeps the code
        assertTrue(HttpService.getVerificationCode("13900000001", "ZC").isSuccess());
        assertEquals(6, server.lastSmsCode("13900000001").length());

        // a call that needs the Token header is refused without a session, accepted with one
        HttpResult anonymous = HttpService.getFullInfo();
        assertFalse(anonymous.isSuccess());
        assertEquals("未授权的请求", anonymous.returnMsg);
        loginNewDriver("13900000002", 0);
        assertTrue(App.isLogin());
        assertTrue(HttpService.getFullInfo().isSuccess());

        // multipart: the stored file comes back from the URL the server answers
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});
        HttpResult upload = HttpService.uploadImg("signpic", picture);
        assertTrue(upload.returnMsg, upload.isSuccess());
        String url = (String) upload.payload;
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }
    }

    @Test
    public void unreachableServerReadsAsTimeout() {
        HttpRequest.baseUrl = "http://127.0.0.1:1/";
        assertTrue(HttpService.getAppDictType("TruckType,").isTimeout());
    }
}
