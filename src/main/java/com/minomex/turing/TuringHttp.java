/*
 * Sends one POST request whose headers come from a JSON object and returns the reply body as UTF-8
 * text.
 */
package com.minomex.turing;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * HTTP for the gatherer SDK.
 */
public class TuringHttp {
    /**
     * POSTs the body with the headers of the JSON object; answers the reply's body. A reply other
     * than 200 throws, as does a failed connection.
     */
    public static String httpPost(String url, byte[] body, String headersJson, String extraJson) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Malformed headersJson throws JSONException before anything is sent. Each key of the
        // object becomes one request header.
        JSONObject headers = new JSONObject(headersJson);
        for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
            String name = names.next();
            connection.setRequestProperty(name, headers.getString(name));
        }
        // Writing the body connects and sends the request, so every header has to be set before
        // this step.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // Only 200 counts as success; any other code, including other 2xx codes such as 204,
        // throws.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            for (int read; (read = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, read);
            }
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
