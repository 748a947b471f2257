// Stand-in for the lite-http client library: a text body (the app sends JSON).
package com.litesuits.http.request.content;

import java.io.IOException;

public class StringBody extends HttpBody {
    private final String text;
    private final String contentType;
    private final String charset;

    public StringBody(String text, String contentType, String charset) {
        this.text = text;
        this.contentType = contentType;
        this.charset = charset;
    }

    @Override
    public String getContentType() {
        return contentType + "; charset=" + charset;
    }

    @Override
    public byte[] getBytes() throws IOException {
        return text.getBytes(charset);
    }
}
