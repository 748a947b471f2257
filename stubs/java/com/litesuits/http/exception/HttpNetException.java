// Stand-in for the lite-http client library: the connection failed or timed out.
package com.litesuits.http.exception;

public class HttpNetException extends HttpException {
    private final NetException type;

    public HttpNetException(NetException type, Throwable cause) {
        super(type.name(), cause);
        this.type = type;
    }

    public NetException getExceptionType() {
        return type;
    }
}
