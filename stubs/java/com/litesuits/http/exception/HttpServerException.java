// Stand-in for the lite-http client library: the server answered a status other than 2xx.
package com.litesuits.http.exception;

import com.litesuits.http.data.HttpStatus;

public class HttpServerException extends HttpException {
    private final ServerException type;
    private final HttpStatus httpStatus;

    public HttpServerException(ServerException type, HttpStatus httpStatus) {
        super(type.name() + " " + httpStatus, null);
        this.type = type;
        this.httpStatus = httpStatus;
    }

    public ServerException getExceptionType() {
        return type;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
