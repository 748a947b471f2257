/*
 * Wraps LiteHttp to send asynchronous requests: each call builds a fresh Apache-backed client with
 * the configured connect and socket timeouts, stores it in the shared static field, and hands the
 * response to the caller's listener. CallWebService sends a JSON body for non-GET methods, while
 * CallWebServiceUpLoadImage sends a multipart body; for GET, both only add a text/plain
 * Content-Type header and set no body.
 */
package com.tellerel.chargingrattan.tools;

import android.content.Context;

import com.litesuits.http.HttpConfig;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.StringBody;
import com.litesuits.http.request.content.multi.MultipartBody;
import com.litesuits.http.request.param.HttpMethods;

import java.util.Map;

import org.json.JSONObject;

/**
 * LiteHttp网络访问框架封装类
 */
public class LiteHttpRestfulWebService {

    /**
     * Charset applied to every request and to the JSON string bodies.
     */
    private final static String ENCODE = "UTF-8";
    public static LiteHttp liteHttp;
    /**
     * Timeouts in milliseconds, read at each call, so changing them affects only requests made
     * afterwards.
     */
    public static int timeoutConnection = 20000;
    public static int timeoutSocket = 20000;

    /**
     * 不上传图片请求网络的方法
     * @param httpMethods GET OR POST
     * @param url
     * @param header
     * @param request_json
     * @param httpListener
     */
    public static void CallWebService(Context cx ,HttpMethods httpMethods, String url, Map<String, String> header, JSONObject request_json, HttpListener httpListener) {
        // 使用ApacheHttpClient
        HttpConfig httpConfig = new HttpConfig(cx);
        httpConfig.setContext(cx);
        //超时设置,参数为毫秒
        httpConfig.setTimeOut(timeoutConnection, timeoutSocket);
        // A new client replaces liteHttp on every call; the field only holds the most recently
        // created one.
        liteHttp = LiteHttp.newApacheHttpClient(httpConfig);
        StringRequest request = new StringRequest(url);
        //设置请求方式
        request.setMethod(httpMethods);
        // 设置请求Listener
        request.setHttpListener(httpListener);
        //设置请求字符集
        request.setCharSet(ENCODE);
        request.addHeader(header);
        if (httpMethods.equals(HttpMethods.Get)) {
            request.addHeader("Content-Type", "text/plain");
        } else {
            // For non-GET methods a null request_json still produces an empty application/json
            // body rather than no body at all.
            if (request_json != null) {
                String str = request_json.toString();
                request.setHttpBody(new StringBody(str, "application/json", ENCODE));
            } else {
                request.setHttpBody(new StringBody("", "application/json", ENCODE));
            }
        }
        // executeAsync returns immediately; the result arrives only through httpListener.
        liteHttp.executeAsync(request);

    }

    /**
     * 上传图片到服务器
     * @param cx
     * @param httpMethods
     * @param url
     * @param header
     * @param multRequest
     * @param httpListener
     */
    public static void CallWebServiceUpLoadImage(Context cx, HttpMethods httpMethods, String url,
                                                 Map<String, String> header, MultipartBody multRequest, HttpListener httpListener) {
        // 使用ApacheHttpClient
        liteHttp = LiteHttp.newApacheHttpClient(null);
        HttpConfig httpConfig = new HttpConfig(cx);
        httpConfig.setContext(cx);
        httpConfig.setTimeOut(timeoutConnection, timeoutSocket);
        // Here the client is created first and the config applied afterwards through initConfig,
        // before the request is executed.
        liteHttp.initConfig(httpConfig);
        StringRequest request = new StringRequest(url);
        //设置请求方式
        request.setMethod(httpMethods);
        // 设置请求Listener
        request.setHttpListener(httpListener);
        request.setCharSet(ENCODE);
        request.addHeader(header);
        if (httpMethods.equals(HttpMethods.Get)) {
            request.addHeader("Content-Type", "text/plain");
        } else {
            request.setHttpBody(multRequest);
        }
        liteHttp.executeAsync(request);

    }
}
