// Stand-in for the lite-http client library: a request whose answer is read as text.
package com.litesuits.http.request;

import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;

import java.util.LinkedHashMap;
import java.util.Map;

public class StringRequest {
    private final String url;
    private HttpMethods method = HttpMethods.Get;
    private HttpListener<String> httpListener;
    private String charSet = "UTF-8";
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private HttpBody httpBody;

    public StringRequest(String url) {
        this.url = url;
    }

    public void setMethod(HttpMethods method) {
        this.method = method;
    }

    public void setHttpListener(HttpListener<String> httpListener) {
        this.httpListener = httpListener;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public void addHeader(Map<String, String> map) {
        if (map != null) headers.putAll(map);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setHttpBody(HttpBody httpBody) {
        this.httpBody = httpBody;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethods getMethod() {
        return method;
    }

    public HttpListener<String> getHttpListener() {
        return httpListener;
    }

    public String getCharSet() {
        return charSet;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpBody getHttpBody() {
        return httpBody;
    }
}
