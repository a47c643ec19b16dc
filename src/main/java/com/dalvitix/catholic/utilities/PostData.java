/*
 * Sends a request body and returns the response as text. JSON_POST serialises a JSONObject, and
 * POST builds a form-encoded string. Both hand off to send, which writes the UTF-8 bytes and reads
 * the reply with readBody. GetData uses readBody too, so its status handling covers GET requests
 * as well.
 */
package com.dalvitix.catholic.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a request with a body, JSON or form-encoded, and returns the response body.
 */
public class PostData {
    public String JSON_POST(URL url, JSONObject jsonObject, String method) throws IOException {
        return send(url, method, "application/json; charset=UTF-8", jsonObject.toString());
    }

    public String POST(URL url, List<NameValuePair> nameValuePairs, String method) throws IOException {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : nameValuePairs) {
            // The '&' goes only between pairs. For example, (a, "x y") and (b, "1&2") give
            // a=x+y&b=1%262.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return send(url, method, "application/x-www-form-urlencoded; charset=UTF-8", body.toString());
    }

    private String send(URL url, String method, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", contentType);
            // Without setDoOutput(true), getOutputStream throws.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    static String readBody(HttpURLConnection connection) throws IOException {
        // At status 400 or above, the error body is read and returned as text instead of
        // getInputStream throwing. A null error stream yields an empty string.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies the stream in 4096-byte chunks until read returns -1, then decodes all bytes at
        // once, so a multi-byte character split across chunks stays whole.
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }
}
