// Stand-in for the lite-http client library: an HTTP status line.
package com.litesuits.http.data;

public class HttpStatus {
    private final int code;
    private final String text;

    public HttpStatus(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + " " + text;
    }
}
