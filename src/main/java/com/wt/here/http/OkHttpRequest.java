/*
 * request is the single entry point. It picks getGetRequest or getPostRequest by isPost, then
 * turns the Apache post into an OkHttp request by copying its address, headers and entity. It
 * executes the call and returns the reply body as text, or an empty string when the call fails or
 * the status is not 2xx. Both builders use the same query-string encoding and the same Token
 * header rule. getPostRequest chooses among multipart, query-string and JSON-body forms from the
 * values and the contentType flag. A fresh OkHttpClient is built for every call.
 */
package com.wt.here.http;

import com.android.util.ALog;
import com.wt.here.App;
import com.wt.here.core.SimpleMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * Builds OkHttp GET requests and Apache HttpPost requests from a parameter map, optionally
 * carrying the Token header, and sends them with OkHttp.
 */
public class OkHttpRequest {

    /**
     * Seconds allowed for each of connecting, reading and writing. The limits are separate, so one
     * call can run past 20 seconds overall.
     */
    private static final int TIME_OUT = 20;
    private OkHttpClient.Builder okHttpBuilder;


    /**
     * 通过get、post请求的方式来实现请求
     * @param url 请求网址
     * @param isPost 是否为post请求
     * @return 网址请求之后的数据
     */
    public static String request(final String url, boolean isPost, Map<String, Object> body,boolean headFlag,boolean contentType) {
        //响应内容
        final String reposnseStr[] = {""};
        OkHttpClient okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
        Request request= null;
        // A null map is replaced by an empty one because both builders iterate it without a null
        // check.
        if (body == null) {
            body = new HashMap<>();
        }
        if (!isPost) {
            request = getGetRequest(url, body,headFlag);
        } else {
            // getPostRequest returns an HttpPost on every path, so the cast holds. Only its
            // address, headers and entity are used; the Apache request itself is never sent.
            HttpPost post = (HttpPost) getPostRequest(url, body, headFlag, contentType);
            Request.Builder builder = new Request.Builder().url(post.getURI().toString());
            // Headers are copied one by one, which carries over the Token header when headFlag set
            // it.
            for (Header header : post.getAllHeaders()) {
                builder.addHeader(header.getName(), header.getValue());
            }
            // With the params in the address the post has no entity and sends an empty body.
            request = builder.post(post.getEntity() == null ? RequestBody.create(null, new byte[0])
                    : HttpRequest.entityBody(post.getEntity())).build();
        }
        Call call = okHttpBuilder.newCall(request);
        Callback callback = new Callback() {
            // onFailure does nothing, so an IOException leaves the result as the empty string.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ALog.e(String.format("url:%s-----StatusCode:%d", url, response.code()));
                // Only 2xx statuses fill the result. Any other status is logged above and still
                // yields an empty string, which HttpResult.createWith turns into a 404 timeout
                // result.
                if (response.isSuccessful()) {
                    // Writing into the one-element array lets the anonymous callback pass the body
                    // out, since a captured local cannot be reassigned.
                    reposnseStr[0] = response.body().string();
                }
            }
        };
        // The call runs on the calling thread, so the reply is in place before it is returned.
        try {
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }

        return reposnseStr[0];
    }

    /**
     * 获得get请求
     * @param url 请求网址
     * @return get请求的request
     */
    private static Request getGetRequest(String url, Map<String, Object> body,boolean headFlag) {
        //打印请求参数
        if (body != null) {
            // Logs every parameter before the address is built. The map is not null here because
            // request has already replaced null with an empty map.
            ALog.e("->body start");
            Set<String> set = body.keySet();
            for (String key : set) {
                Object object = body.get(key);
                ALog.e("->key[" + key + "] value [" + object + "]");
            }
            ALog.e("->body end");
        }

        // Each pair is appended as key=value& in the map's iteration order, so the address keeps a
        // trailing & and an empty map leaves it ending in ?. For example, {"q":"a b","n":5} gives
        // url?q=a+b&n=5& (pairs in either order).
        StringBuilder builder = new StringBuilder(url + "?");
        for (String key : body.keySet()) {
            Object object = body.get(key);
            // Only String values are URL-encoded as UTF-8, with a space becoming +. Numbers and
            // other types go in through their text form unencoded, and keys are never encoded.
            if (object instanceof String) {
                try {
                    object = (object == null ? "" : URLEncoder.encode(object.toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
            builder.append(key);
            builder.append("=");
            builder.append(object);
            builder.append("&");

        }
        ALog.e("get url res::" + builder.toString());
        Request request = null;
        // With headFlag the Token header carries App.getToken(); otherwise the request has no
        // extra headers.
        if(headFlag){
            request = new Request.Builder()
                    .url(builder.toString())
                    .get()
                    .addHeader("Token", App.getToken())
                    .build();
        }else{
            request = new Request.Builder()
                    .url(builder.toString())
                    .get()
                    .build();
        }

        return request;
    }

    /**
     * 获得post请求
     * @param url 请求网址
     * @return post请求的request
     */
    private static HttpUriRequest getPostRequest(String url, Map<String, Object> paramsMap,boolean headFlag,boolean contentType) {
        //打印请求参数
        if (paramsMap != null) {
            ALog.e("->body start");
            Set<String> set = paramsMap.keySet();
            for (String key : set) {
                Object object = paramsMap.get(key);
                ALog.e("->key[" + key + "] value [" + object + "]");
            }
            ALog.e("->body end");
        }
        boolean isMultiImageRequest = false;
        for (String key : paramsMap.keySet()) {
            Object object = paramsMap.get(key);
            // A value counts as a file only if its class is exactly File. Finding one switches the
            // whole request to multipart.
            if (object.getClass() == File.class) {
                isMultiImageRequest = true;
                break;
            }
        }
        if (isMultiImageRequest) {

            HttpPost httpPost = new HttpPost(url);
            SimpleMultipartEntity ney = new SimpleMultipartEntity();
            // In multipart form each File becomes a file part and every other value is sent as its
            // string form.
            for (String key : paramsMap.keySet()) {
                Object object = paramsMap.get(key);
                if (object.getClass() == File.class) {
                    File file = (File) object;
                    ney.addPart(key, file);
                } else {
                    ney.addPart(key, object + "");
                }
            }
            if(headFlag){
                httpPost.setHeader("Token", App.getToken());
            }
            httpPost.setEntity(ney);
            return httpPost;
        } else {
            if (contentType) {
                // Same encoding as getGetRequest; the parameters go in the address and no entity
                // is set on the post.
                StringBuilder builder = new StringBuilder(url + "?");
                for (String key : paramsMap.keySet()) {
                    Object object = paramsMap.get(key);
                    if (object instanceof String) {
                        try {
                            object = (object == null ? "" : URLEncoder.encode(object.toString(), "UTF-8"));
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                    builder.append(key);
                    builder.append("=");
                    builder.append(object);
                    builder.append("&");
                }
                HttpPost httpPost = new HttpPost(builder.toString());
                if(headFlag){
                    httpPost.setHeader("Token", App.getToken());
                }
                return httpPost;
            } else {
                HttpPost httpPost = new HttpPost(url);
                if (paramsMap != null) {
                    // Each value's text becomes a UTF-8 entity typed as JSON. Each setEntity
                    // replaces the previous one, so the body is the value of the entry iterated
                    // last, and an empty map leaves no entity.
                    for (String key : paramsMap.keySet()) {
                        final Object object = paramsMap.get(key);
                        try {
                            StringEntity stringEntity = new StringEntity(object.toString(), "utf-8");
                            stringEntity.setContentType("application/json;encoding=utf-8");
                            httpPost.setEntity(stringEntity);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if(headFlag){
                    httpPost.setHeader("Token", App.getToken());
                }
                return httpPost;
            }
        }
    }
}
