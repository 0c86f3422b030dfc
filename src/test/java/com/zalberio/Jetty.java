package com.zalberio;

import com.zalberio.jndi.namedres.NamedResourceServlet;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the servers of the tests on a free port of this machine.
 */
public class Jetty {

    /** Starts the handler at 127.0.0.1 on a free port. */
    public static Server start(Handler handler) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port. base reads it back after start.
        connector.setPort(0);
        server.addConnector(connector);
        server.setHandler(handler);
        server.start();
        return server;
    }

    /** @return http://127.0.0.1:port of the started server */
    public static String base(Server server) {
        // The local port is known only once the server has started. The first connector is the one
        // start added.
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** Starts the named resource servlet at /namedresource on the store directory. */
    public static Server namedResources(File store) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder("namedresource", new NamedResourceServlet());
        // The servlet reads its store folder from this init parameter.
        holder.setInitParameter("resourcesdir", store.getPath());
        context.addServlet(holder, "/namedresource");
        return start(context);
    }

    /**
     * The web app at /maps, served from a copy of src/main/webapp in root (the manager servlet
     * writes into its folders), leaving out the top folder named by skip.
     */
    public static WebAppContext webapp(File root, String skip) throws Exception {
        Path src = Paths.get("src/main/webapp");
        // Files.walk gives a folder before its contents, so the folder exists before its files are
        // copied into it.
        for (Iterator it = Files.walk(src).iterator(); it.hasNext();) {
            Path p = (Path) it.next();
            String rel = src.relativize(p).toString();
            // A prefix test on the relative path. It drops the folder named by skip, everything
            // under it, and any other top-level name that begins with the same text.
            if (skip != null && rel.startsWith(skip)) {
                continue;
            }
            Path to = root.toPath().resolve(rel);
            if (Files.isDirectory(p)) {
                Files.createDirectories(to);
            } else {
                // Files.copy throws if the target exists, so root must be empty.
                Files.copy(p, to);
            }
        }
        WebAppContext webapp = new WebAppContext(root.getPath(), "/maps");
        // Classes on the test classpath are loaded before the web app's own, so tests and web app
        // share the same classes.
        webapp.setParentLoaderPriority(true);
        return webapp;
    }
}
