package com.zalberio.dp.conn;

import com.zalberio.mapj.MXJLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * MIConnectionPool manages the pool of ready to use database connections.
 */
public class MIConnectionPool implements ConnectionPool {

    /* Named connection pools, keyed by name. */
    private Map pools;

    /* URL identification for this connection pool. */
    private final String URL_PREFIX = "jdbc:mipool:";

    /* Milliseconds to wait between sweeps. Default: 2 mins. */
    private static final int DEFAULT_SWEEP_INTERVAL = 2 * 60 * 1000;
    /**
     * Read by the janitor thread before every sleep.
     */
    private int sweepInterval = DEFAULT_SWEEP_INTERVAL;

    /* Whether this pool's janitor thread has already been started. */
    private boolean janitorStarted = false;

    /**
     * Constructor.
     */
    public MIConnectionPool() throws Exception {
        // Synchronized, as the janitor thread reads it while addNamedConnection changes it.
        pools = Collections.synchronizedMap(new HashMap());

        // Pools are created from the descriptors loaded here. A failure while loading or building
        // a pool fails the whole constructor.
        ConnectionConfigLoader loader = new ConnectionConfigLoader();
        loader.load();

        // sweepInterval is based on the minumum of all of the timeout
        // period in the miconnections.properties file
        int minTimeoutPeriod = Integer.MAX_VALUE;

        for (Iterator cit = loader.getMIConnectionsDescriptors()
                .iterator(); cit.hasNext();) {
            ConnectionDescriptor cd = (ConnectionDescriptor) cit.next();
            NamedConnectionPool pool = new NamedConnectionPool(cd);
            pools.put(pool.getName(), pool);
            // The janitor sweeps all pools at one rate, so the rate follows the shortest timeout
            // of any pool.
            minTimeoutPeriod = Math.min(minTimeoutPeriod, cd.getTimeoutPeriod());
        }

        // The timeout is multiplied by 1000, so it is taken as seconds. A sweep runs three times
        // per shortest timeout, but never more often than the default. For example, 900 s gives
        // 300000 ms. 300 s gives 100000 ms, which is raised to 120000 ms.
        sweepInterval = Math.max(((minTimeoutPeriod * 1000) / 3), DEFAULT_SWEEP_INTERVAL);

        // With no configured pools no thread is started here. addNamedConnection starts it later.
        if (pools.isEmpty() == false) {
          startJanitor();
        }
    }

    /**
     * Gets a connection from the connection pool.
     */
    public Connection getConnection(String url, Properties info)
            throws Exception {

        Connection con = null;

            // A URL such as "jdbc:mipool:orders" selects the pool named "orders". Any other URL
            // opens a plain, unpooled DriverManager connection with info.
            if (url.startsWith(URL_PREFIX)) {
                String connectionName = url.substring(URL_PREFIX.length());
                NamedConnectionPool pool = (NamedConnectionPool) pools
                        .get(connectionName);

                if (pool == null) {
                    throw new Exception("Cannot open named connection: "
                            + connectionName
                            + "\n"
                            + "Check that this name is defined in the file miconnections.properties");
                }
                con = pool.getConnection();
            } else {
                con = DriverManager.getConnection(url, info);
            }
        return con;
    }

    /**
     * Place a database connection back in the connection pool.
     */
    public void putConnection(Connection conn) throws Exception {

        // Only PooledConnection instances go back to a pool, looked up by the name they carry. Any
        // other connection is closed at once.
        if (conn instanceof PooledConnection) {
            PooledConnection pcon = (PooledConnection) conn;
            NamedConnectionPool pool = (NamedConnectionPool) pools.get(pcon
                    .getPoolName());

            if (pool != null) {
                pool.putConnection(pcon);
            } else {
                // The connection is neither pooled nor closed in this case.
                throw new Exception("Unknown connection name: " + pcon.getPoolName());
            }
        } else {
            conn.close();
        }
    }

    /**
     * Shutdown the connection pool and all of its database connections.
     */
    public void dispose() throws Exception {

        // Pools stay in the map after disposal. The janitor thread keeps running.
        for (Iterator it = pools.values().iterator(); it.hasNext();) {
            NamedConnectionPool pool = (NamedConnectionPool) it.next();
            pool.dispose();
        }
    }

    /**
     * Adds a connection to the connection pool. If a connection witht he same
     * name already exists, the existing connection is removed.
     */
    public void addNamedConnection(String name, String driverClass,
            String url, String username, String password,
            Properties connectionProperties, int prestartCount,
            int maximumConnections, int timeoutPeriod) throws Exception {

        ConnectionDescriptor cd = new ConnectionDescriptor(name, driverClass, url,
                username, password, false);

        // Set up connection descriptor
        cd.setPrestartCount(prestartCount);
        cd.setMaximumConnections(maximumConnections);
        cd.setTimeoutPeriod(timeoutPeriod);

        // connectionProperties must not be null. Every property name, including inherited
        // defaults, is copied as a string into the descriptor.
        Enumeration names = connectionProperties.propertyNames();
        while (names.hasMoreElements()) {
            String key = (String) names.nextElement();
            cd.put(key, connectionProperties.getProperty(key));
        }

        NamedConnectionPool pool = new NamedConnectionPool(cd);
        // This replaces and disposes any pool already registered under the same name.
        // sweepInterval is not recomputed from this timeoutPeriod.
        NamedConnectionPool oldPool = (NamedConnectionPool) pools.put(pool.getName(), pool);
        if (oldPool != null) {
            oldPool.dispose();
        }

        // Has no effect if a janitor is already running.
        startJanitor();
    }

    /**
     * Checks connections for timeouts and closes timed-out connections.
     */
    private void checkTimeStamps() throws Exception {

        synchronized (pools) {
            for (Iterator it = pools.values().iterator(); it.hasNext();) {
                NamedConnectionPool pool = (NamedConnectionPool) it.next();
                pool.checkTimeStamps();
            }
        }
    }

    /**
     * Starts the janitor process if it is not running. The janitor is
     * responsible for checking all the connection pools for connections which
     * have been unused for too long and need to be closed.
     */
    private synchronized void startJanitor() {

        /* ask if janitor running. */
        if (!janitorStarted) {
            /* No, then start one. */
            Thread thread = new Thread(new JanitorTask());
            // A daemon thread, so the endless sweep loop does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();

            // Set only after a successful start, so a failed start can be retried by a later call.
            janitorStarted = true;

            MXJLog.getLog().info("Start MIConnectionPoolJanitor" +
                    ", sleep interval: " +
                    sweepInterval + "ms");
        }
    }

    //
    // Private Classes

    /**
     * The JanitorTask class runs in its own thread to check for stale
     * connections and close them.
     */
    private class JanitorTask implements Runnable {

        public void run() {
            // The loop never exits. dispose does not stop it.
            while (true) {
                try {
                    /* Sleep, then check for idle connections. */
                    Thread.sleep(sweepInterval);

                    checkTimeStamps();
                } catch (Throwable ex) {
                    // Any Throwable is caught and logged, so one failed sweep does not end the
                    // janitor thread.
                    MXJLog.getLog().error("MIConnectionPoolJanitor failure", ex);
                }
            }
        }
    }

}
