// Stand-in for the lite-http client library: problems found before a request is sent.
package com.litesuits.http.exception;

public enum ClientException {
    BadUrl, BadBody
}
