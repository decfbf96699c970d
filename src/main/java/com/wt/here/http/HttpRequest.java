/*
 * Sends blocking HTTP requests through one shared OkHttpClient and returns the response body as a
 * string. It returns "" when the status is not 2xx, the body is absent, or an exception is caught
 * and logged. request, requestMd5, requestUnlike and requestFace all go through execute, which
 * builds the request from the flags and params as a GET with a query string, a multipart POST, an
 * empty POST with a query string, or a JSON POST. match and idcard build their own bodies against
 * the outside address. Both addresses are read lazily from string resources unless assigned first.
 */
package com.wt.here.http;

import android.util.Base64;

import com.android.util.ALog;
import com.wt.here.App;
import com.wt.here.R;
import com.wt.here.core.SimpleMultipartEntity;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * 同步的网络请求，在任务线程上调用，返回响应内容；网络错误或非2xx返回""
 * 服务器地址取自字符串资源 server_url，外部地址的协议和主机换成 outside_url
 */
public class HttpRequest {

    /**
     * 服务器地址，为null时取自资源 server_url
     */
    public static String baseUrl;
    /**
     * 外部接口地址，为null时取自资源 outside_url
     */
    public static String outsideUrl;

    /**
     * Seconds, applied separately to connect, read and write.
     */
    private static final int TIME_OUT = 20;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created on first use under the class lock, then shared by every request.
     */
    private static OkHttpClient client;

    /**
     * @param path        相对 server_url 的地址
     * @param isPost      是否为post请求
     * @param params      参数
     * @param headFlag    是否带Token头
     * @param contentType post时参数是否放在地址中
     */
    public static String request(String path, boolean isPost, Map<String, Object> params, boolean headFlag, boolean contentType) {
        return execute(getBaseUrl() + path, isPost, params, headFlag, contentType);
    }

    /**
     * 同request，另加签名参数sign
     */
    public static String requestMd5(String path, boolean isPost, Map<String, Object> params, boolean headFlag, boolean contentType) {
        // Works on a copy, so the caller's map is unchanged. The signature is computed from params
        // before "sign" is added, so it never covers itself.
        Map<String, Object> signed = new LinkedHashMap<>(params);
        // sign runs outside execute's try block, so an exception it throws reaches the caller
        // instead of becoming "".
        signed.put("sign", sign(params));
        return request(path, isPost, signed, headFlag, contentType);
    }

    /**
     * 外部地址的请求
     */
    public static String requestUnlike(String url, boolean isPost, Map<String, Object> params, boolean headFlag, boolean contentType) {
        // Keeps the path and query of url but swaps its scheme and host for the outside address;
        // requestFace below does the same.
        return execute(toOutsideUrl(url), isPost, params, headFlag, contentType);
    }

    /**
     * 人脸接口的请求
     */
    public static String requestFace(String url, boolean isPost, Map<String, Object> params, boolean headFlag, boolean contentType) {
        return execute(toOutsideUrl(url), isPost, params, headFlag, contentType);
    }

    /**
     * 人脸比对，两张图片以BASE64发送
     */
    public static String match(File image1, File image2, String accessToken) {
        try {
            JSONArray body = new JSONArray();
            // Each image file is read whole and Base64-encoded without line breaks into one
            // element of a JSON array.
            body.put(new JSONObject().put("image", base64(image1)).put("image_type", "BASE64"));
            body.put(new JSONObject().put("image", base64(image2)).put("image_type", "BASE64"));
            // The token is URL-encoded; a null token becomes an empty value.
            String url = getOutsideUrl() + "rest/2.0/face/v3/match?access_token=" + encode(accessToken);
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(JSON_TYPE, body.toString())).build();
            return call(request);
        } catch (Exception e) {
            ALog.e(e);
            return "";
        }
    }

    /**
     * 身份证识别
     * @param side front 或 back
     */
    public static String idcard(File image, String accessToken, String side) {
        try {
            String url = getOutsideUrl() + "rest/2.0/ocr/v1/idcard?access_token=" + encode(accessToken);
            RequestBody body = new FormBody.Builder()
                    .add("image", base64(image))
                    .add("id_card_side", side)
                    .build();
            return call(new Request.Builder().url(url).post(body).build());
        } catch (Exception e) {
            ALog.e(e);
            return "";
        }
    }

    private static String execute(String url, boolean isPost, Map<String, Object> params, boolean headFlag, boolean contentType) {
        try {
            Request.Builder builder = new Request.Builder();
            // A GET ignores contentType, and all params go into the query string.
            if (!isPost) {
                builder.url(withQuery(url, params)).get();
            } else if (hasFile(params)) {
                SimpleMultipartEntity entity = new SimpleMultipartEntity();
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    if (value instanceof File) {
                        entity.addPart(key, (File) value);
                    } else {
                        // Non-file values are sent as their String.valueOf text; null becomes an
                        // empty part.
                        entity.addPart(key, value == null ? "" : String.valueOf(value));
                    }
                }
                builder.url(url).post(entityBody(entity));
            } else if (contentType) {
                // With contentType true, params travel in the query string and the POST body is
                // empty.
                builder.url(withQuery(url, params)).post(RequestBody.create(null, new byte[0]));
            } else {
                JSONObject body = new JSONObject();
                if (params != null) {
                    for (String key : params.keySet()) {
                        Object value = params.get(key);
                        // Null values are written as JSON null rather than being left out.
                        body.put(key, value == null ? JSONObject.NULL : value);
                    }
                }
                builder.url(url).post(RequestBody.create(JSON_TYPE, body.toString()));
            }
            if (headFlag) {
                // The Token header is added only when headFlag is set and App.getToken returns
                // non-null; otherwise the request is sent without it.
                String token = App.getToken();
                if (token != null) {
                    builder.addHeader("Token", token);
                }
            }
            return call(builder.build());
        } catch (Exception e) {
            ALog.e(e);
            return "";
        }
    }

    /**
     * Apache的请求体作为OkHttp的请求体发送
     */
    static RequestBody entityBody(final HttpEntity entity) {
        // Wraps an Apache-style entity so OkHttp can send it. The media type is parsed from the
        // entity's Content-Type header and the length comes from the entity.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(entity.getContentType().getValue());
            }

            @Override
            public long contentLength() {
                return entity.getContentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Writes straight into the sink's stream, so file parts are streamed from disk
                // rather than buffered here.
                entity.writeTo(sink.outputStream());
            }
        };
    }

    private static String call(Request request) throws IOException {
        // Blocks the calling thread; an IOException propagates to the caller's catch block.
        Response response = getClient().newCall(request).execute();
        try {
            // Logs the URL and status code of every call.
            ALog.d(String.format("url:%s-----StatusCode:%d", request.url(), response.code()));
            if (response.isSuccessful() && response.body() != null) {
                // Reads the body fully as a string. The finally block closes the response on every
                // path.
                return response.body().string();
            }
            return "";
        } finally {
            response.close();
        }
    }

    /**
     * Synchronized so that concurrent first calls end up sharing one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * True as soon as any value is a File; a null map counts as none.
     */
    private static boolean hasFile(Map<String, Object> params) {
        if (params == null) {
            return false;
        }
        for (Object value : params.values()) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }

    /**
     * 参数以UTF-8编码追加到地址后
     */
    private static String withQuery(String url, Map<String, Object> params) throws UnsupportedEncodingException {
        // A null or empty map returns the URL unchanged.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // Continues an existing query. For example, "a?x=1" with {b: "c d"} gives "a?x=1&b=c+d".
        builder.append(url.contains("?") ? "&" : "?");
        boolean first = true;
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (!first) {
                builder.append("&");
            }
            first = false;
            // A null value yields "key=" with an empty value.
            builder.append(encode(key)).append("=").append(value == null ? "" : encode(String.valueOf(value)));
        }
        return builder.toString();
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /**
     * 按参数名排序后 k1=v1&k2=v2 的MD5（小写十六进制）
     */
    private static String sign(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap orders keys naturally, so {b: 2, a: 1} is hashed as "a=1&b=2". A null value
        // is rendered as the text "null".
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(String.valueOf(entry.getValue()));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, giving 32 characters in total.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Turns the checked exceptions from MessageDigest and getBytes into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private static String base64(File file) throws IOException {
        return Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP);
    }

    /**
     * 外部地址保留路径和参数，协议和主机换成 outside_url
     * 例：http://apis.baidu.com/3023/bank/bin -> outside_url + "3023/bank/bin"
     */
    private static String toOutsideUrl(String url) {
        int hostStart = url.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = url.indexOf('/', hostStart);
        String rest = pathStart < 0 ? "" : url.substring(pathStart + 1);
        return getOutsideUrl() + rest;
    }

    private static String getBaseUrl() {
        // Any value assigned to baseUrl beforehand wins over the resource.
        if (baseUrl == null) {
            baseUrl = App.INSTANCE.getString(R.string.server_url);
        }
        return baseUrl;
    }

    private static String getOutsideUrl() {
        if (outsideUrl == null) {
            outsideUrl = App.INSTANCE.getString(R.string.outside_url);
        }
        return outsideUrl;
    }
}
