// Stand-in for the lite-http client library: the answer of a request (status null when none came).
package com.litesuits.http.response;

import com.litesuits.http.data.HttpStatus;

public class Response<T> {
    private final HttpStatus httpStatus;
    private final T result;

    public Response(HttpStatus httpStatus, T result) {
        this.httpStatus = httpStatus;
        this.result = result;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public T getResult() {
        return result;
    }
}
