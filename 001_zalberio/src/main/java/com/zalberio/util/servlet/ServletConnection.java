package com.zalberio.util.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP connection to a servlet. <code>open</code> prepares a POST; the caller sets
 * its headers, writes the body to <code>getOutputStream</code> and reads the answer.
 */
public class ServletConnection {

    private URL url;
    private boolean useCaches;
    /**
     * Set by open and cleared by close. getOutputStream and getInputStream need open to have been
     * called first.
     */
    private HttpURLConnection connection;

    /**
     * @param url the servlet URL
     * @throws IOException if the URL is malformed
     */
    public ServletConnection(String url) throws IOException {
        this(url, true);
    }

    /**
     * @param url the servlet URL
     * @param useCaches whether the connection may use caches
     * @throws IOException if the URL is malformed
     */
    public ServletConnection(String url, boolean useCaches) throws IOException {
        this.url = new URL(url);
        this.useCaches = useCaches;
    }

    /**
     * Sends a GET to the servlet.
     * @throws IOException if the servlet cannot be reached or does not answer 200
     */
    public void test() throws IOException {
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        try {
            // The probe never uses caches, whatever useCaches says, so the answer comes from the
            // servlet itself.
            conn.setUseCaches(false);
            // getResponseCode sends the GET and waits for the answer. Any code other than 200
            // fails the test.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server Error: " + code + " " + conn.getResponseMessage());
            }
        }
        finally {
            // Runs on success and on failure, so the probe never keeps its connection.
            conn.disconnect();
        }
    }

    /**
     * Creates the POST connection, not yet connected, so that headers can still be set.
     * @return the connection
     * @throws IOException if the connection cannot be created
     */
    public HttpURLConnection open() throws IOException {
        // Each call replaces the held connection, and close disconnects only the latest one.
        connection = (HttpURLConnection)url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(useCaches);
        // The connection is not connected yet, so the caller can still add request headers before
        // writing the body.
        connection.setRequestMethod("POST");
        return connection;
    }

    /**
     * @return the request body stream of the opened connection
     * @throws IOException if it cannot be opened
     */
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    /**
     * @return the response body stream of the opened connection
     * @throws IOException if it cannot be opened
     */
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    /**
     * Disconnects the opened connection.
     */
    public void close() {
        if (connection != null) {
            connection.disconnect();
            // Clearing the field makes a second close do nothing.
            connection = null;
        }
    }
}
