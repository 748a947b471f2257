// Stand-in for the lite-http client library: sorts a failure into the matching callback.
package com.litesuits.http.exception.handler;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;

public abstract class HttpExceptionHandler {

    public void handleException(HttpException e) {
        if (e instanceof HttpNetException) {
            HttpNetException n = (HttpNetException) e;
            onNetException(n, n.getExceptionType());
        } else if (e instanceof HttpServerException) {
            HttpServerException s = (HttpServerException) e;
            onServerException(s, s.getExceptionType(), s.getHttpStatus());
        } else if (e instanceof HttpClientException) {
            HttpClientException c = (HttpClientException) e;
            onClientException(c, c.getExceptionType());
        }
    }

    protected abstract void onNetException(HttpNetException e, NetException type);

    protected abstract void onServerException(HttpServerException e, ServerException type, HttpStatus status);

    protected abstract void onClientException(HttpClientException e, ClientException type);
}
