/*
 * Calls OkHttpRequest.request directly against the stub backend. It makes a GET of the dictionary
 * endpoint with no parameters, then, after a driver login, a multipart POST of a four-byte file.
 * Each raw reply is parsed by HttpResult to check it succeeded.
 */
package com.wt.here.http;

import static org.junit.Assert.assertTrue;

import com.wt.here.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** OkHttpRequest, the OkHttp request class of another version, against the backend replacement. */
public class OkHttpRequestTest extends AppTestCase {

    @Test
    public void getWithoutParametersAndMultipartPostReturnTheReply() throws Exception {
        String get = OkHttpRequest.request(HttpRequest.baseUrl + "Dictionary/Get", false, null, false, false);
        // The raw reply doubles as the failure message, so a failing run prints what the server
        // sent.
        assertTrue(get, HttpResult.createWith(get).isSuccess());

        loginNewDriver("13900000003", 0);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});
        Map<String, Object> params = new HashMap<>();
        params.put("picture", picture);
        // The folder travels in the query string and the file as the "picture" entry of the map;
        // on failure the server's message is shown.
        HttpResult upload = HttpResult.createWith(OkHttpRequest.request(HttpRequest.baseUrl + "file/Upload?folder=signpic", true, params, true, true));
        assertTrue(upload.returnMsg, upload.isSuccess());
    }
}
