// Stand-in for the lite-http client library: kinds of error status the server answered.
package com.litesuits.http.exception;

public enum ServerException {
    RequestError, ServerError
}
