// Stand-in for the lite-http client library: the request methods the app uses.
package com.litesuits.http.request.param;

public enum HttpMethods {
    Get, Post
}
