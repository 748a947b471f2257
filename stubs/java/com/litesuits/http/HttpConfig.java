// Stand-in for the lite-http client library: the client settings (context and timeouts).
package com.litesuits.http;

import android.content.Context;

public class HttpConfig {
    Context context;
    int connectTimeout = 20000;
    int socketTimeout = 20000;

    public HttpConfig(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTimeOut(int connectTimeout, int socketTimeout) {
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
    }
}
