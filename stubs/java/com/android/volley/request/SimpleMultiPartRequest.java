/*
 * Stand-in for VolleyPlus's SimpleMultiPartRequest (VolleyPlus is served by no registry): a plain
 * Volley 1.2.1 request that sends its string and file parts as multipart/form-data and reads the
 * reply as text. Only the members the app calls.
 */
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects string and file parameters in insertion order. getBody writes every string part first,
 * then each file read whole as application/octet-stream, all under one fixed boundary, and turns a
 * failed file read into IllegalStateException. The reply is decoded with the header's charset,
 * falling back to UTF-8, and passed to the listener.
 */
public class SimpleMultiPartRequest extends Request<String> {

    private static final String BOUNDARY = "----bazili-multipart-boundary";

    private final Response.Listener<String> listener;
    private final Map<String, String> strings = new LinkedHashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void addStringParam(String name, String value) {
        strings.put(name, value);
    }

    public void addFile(String name, String path) {
        files.put(name, path);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> e : strings.entrySet())
                part(out, "name=\"" + e.getKey() + "\"", null, e.getValue().getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, String> e : files.entrySet()) {
                File file = new File(e.getValue());
                part(out, "name=\"" + e.getKey() + "\"; filename=\"" + file.getName() + "\"",
                        "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void part(ByteArrayOutputStream out, String disposition, String type, byte[] data) throws IOException {
        String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
                + (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        return Response.success(new String(response.data, Charset.forName(charset)),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
