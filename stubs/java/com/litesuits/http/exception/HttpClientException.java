// Stand-in for the lite-http client library: the request could not be made (bad URL, unreadable body).
package com.litesuits.http.exception;

public class HttpClientException extends HttpException {
    private final ClientException type;

    public HttpClientException(ClientException type, Throwable cause) {
        super(type.name(), cause);
        this.type = type;
    }

    public ClientException getExceptionType() {
        return type;
    }
}
