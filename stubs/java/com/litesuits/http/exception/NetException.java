// Stand-in for the lite-http client library: why the server could not be reached.
package com.litesuits.http.exception;

public enum NetException {
    Unreachable, Timeout
}
