/*
 * Issues a GET to url and returns the body via PostData.readBody, which reads the error stream for
 * codes of 400 and above; the connection is disconnected even when reading throws.
 */
package com.dalvitix.catholic.utilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET request and returns the response body.
 */
public class GetData {
    public String GET(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            return PostData.readBody(connection);
        } finally {
            connection.disconnect();
        }
    }
}
