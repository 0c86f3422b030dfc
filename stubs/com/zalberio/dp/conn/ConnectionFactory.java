// Stand-in for the map engine's connection factory: plain JDBC connections through DriverManager.
package com.zalberio.dp.conn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Opens the JDBC connections the data providers read through and keeps them, one per URL and
 * user, until dispose.
 */
public class ConnectionFactory {

    private static final Hashtable connections = new Hashtable();

    /**
     * Returns the open connection for the URL and user, opening it when there is none.
     * @param driver JDBC driver class to load first, or null
     */
    public static synchronized Connection getConnection(String driver, String url, String user, String password)
        throws Exception {
        if (url == null) {
            throw new IllegalArgumentException("Connection URL required");
        }
        String key = url + "\n" + user;
        Connection conn = (Connection) connections.get(key);
        if (conn == null || conn.isClosed()) {
            if (driver != null && driver.length() > 0) {
                Class.forName(driver);
            }
            conn = DriverManager.getConnection(url, user, password);
            connections.put(key, conn);
        }
        return conn;
    }

    /**
     * Closes every connection opened so far.
     */
    public static synchronized void dispose() throws Exception {
        for (Enumeration e = connections.elements(); e.hasMoreElements();) {
            ((Connection) e.nextElement()).close();
        }
        connections.clear();
    }
}
