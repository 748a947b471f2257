// Stand-in for the lite-http client library: a multipart/form-data body of file parts.
package com.litesuits.http.request.content.multi;

import com.litesuits.http.request.content.HttpBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartBody extends HttpBody {
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final List<Object[]> parts = new ArrayList<Object[]>();

    public void addPart(String name, File file, String mimeType) throws FileNotFoundException {
        if (!file.isFile()) throw new FileNotFoundException(file.getPath());
        parts.add(new Object[]{name, file, mimeType != null ? mimeType : "application/octet-stream"});
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : parts) {
            File file = (File) p[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + p[2] + "\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
