package com.zalberio.mjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalberio.HttpReply;
import com.zalberio.mjm.io.AllowedPanelsRequest;
import com.zalberio.mjm.io.AllowedPanelsResponse;
import com.zalberio.mjm.io.LoadFileRequest;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MJMRequestDispatcherTest;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.io.SaveFileRequest;
import com.zalberio.mjm.io.SaveFileResponse;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The manager servlet in the web app, served by Jetty from a copy of src/main/webapp.
 */
public class MJMServletTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Server server;
    private static WebAppContext webapp;
    private static File root;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // a copy, since destroy() rewrites WEB-INF/manager.xml
        root = tmp.newFolder("webapp");
        Path src = Paths.get("src/main/webapp");
        for (Iterator it = Files.walk(src).iterator(); it.hasNext();) {
            Path p = (Path) it.next();
            Path to = root.toPath().resolve(src.relativize(p).toString());
            if (Files.isDirectory(p)) {
                Files.createDirectories(to);
            }
            else {
                Files.copy(p, to);
            }
        }
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        webapp = new WebAppContext(root.getPath(), "/maps");
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        url = "http://127.0.0.1:" + connector.getLocalPort() + "/maps/mjm";
    }

    @AfterClass
    public static void stop() throws Exception {
        MJMRequestDispatcherTest.resetDispatcher();
        server.stop();
    }

    /** status, response-type header, body */
    private static String[] send(String method, String query, String type, int version, int caching, String body)
        throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + query).openConnection();
        c.setRequestMethod(method);
        if (type != null) {
            c.setRequestProperty("request-type", "com.zalberio.mjm.io." + type);
            c.setRequestProperty("request-version", String.valueOf(version));
            c.setRequestProperty("request-caching", String.valueOf(caching));
        }
        if (body != null) {
            c.setDoOutput(true);
            OutputStream os = c.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
        }
        return HttpReply.read(c, "response-type");
    }

    private static String[] post(String type, int caching, String body) throws Exception {
        return send("POST", "", type, 100, caching, body);
    }

    private static void assertAnswer(String[] r, String type, String part) {
        assertEquals(r[2], "200", r[0]);
        assertEquals("com.zalberio.mjm.io." + type, r[1]);
        assertTrue(r[2], r[2].indexOf(part) >= 0);
    }

    @Test
    public void getServesAppletAndStatusPages() throws Exception {
        String[] r = send("GET", "", null, 0, 0, null);
        assertEquals("200", r[0]);
        assertTrue(r[2], r[2].indexOf("com/zalberio/mjm/client/MJMClient.class") > 0);
        assertTrue(r[2], r[2].indexOf("ems = \"" + url + "\"") > 0);
        r = send("GET", "?status", null, 0, 0, null);
        assertEquals("200", r[0]);
        assertTrue(r[2], r[2].indexOf("Manager Servlet Status") > 0);
        assertTrue(r[2], r[2].indexOf("Request Headers") > 0);
    }

    @Test
    public void cachedInfoAndPreferences() throws Exception {
        assertAnswer(post("ServerInfoRequest", 1, null), "ServerInfoResponse",
            "<java home=\"" + System.getProperty("java.home") + "\"");
        assertAnswer(post("AllowedPanelsRequest", 1, null), "AllowedPanelsResponse",
            "<panel class=\"com.zalberio.mjm.client.connmgr.ConnectionsManagerPanel\"");
        // the first request registered the map service next to this servlet
        assertAnswer(post("FetchServiceRequest", 1, "<data><service type=\"1\"/></data>"), "FetchServiceResponse",
            "url=\"" + url.replaceAll("mjm$", "mapxtreme") + "\"");

        String prefs = "<preferences maps_dir=\"maps\" is_remote=\"false\" mime_type=\"image/png\" human_readable=\"true\"";
        assertAnswer(post("MapPreferencesRequest", 2, "<data>" + prefs + "/></data>"), "MapPreferencesResponse", prefs);
        assertAnswer(post("MapPreferencesRequest", 1, "<data><preferences/></data>"), "MapPreferencesResponse", prefs);

        // destroy() writes the preferences back to manager.xml
        webapp.stop();
        String xml = new String(Files.readAllBytes(new File(root, "WEB-INF/manager.xml").toPath()), "UTF-8");
        webapp.start();
        assertTrue(xml, xml.indexOf("mime_type=\"image/png\"") > 0);
        assertTrue(xml, xml.indexOf("ConnectionsManagerPanel") > 0);
    }

    @Test
    public void fileRequestsOnRealFiles() throws Exception {
        File dir = tmp.newFolder("files");
        File f = new File(dir, "x.txt");
        assertAnswer(post("SaveFileRequest", 3, "<data><file path=\"" + f + "\">aGVsbG8=</file></data>"),
            "SaveFileResponse", "<result status=\"true\"");
        assertEquals("hello", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        assertAnswer(post("LoadFileRequest", 3, "<data><file path=\"" + f + "\"/></data>"),
            "LoadFileResponse", "<data>aGVsbG8=</data>");
        new File(dir, "sub").mkdir();
        new File(dir, "y.tab").createNewFile();
        String[] r = post("DirListRequest", 3, "<data><dir path=\"" + dir
            + "\"/><filter desc=\"Text\" incdirs=\"true\"><ext>txt</ext></filter></data>");
        assertAnswer(r, "DirListResponse", "<file path=\"" + f + "\" isdir=\"false\"");
        assertTrue(r[2], r[2].indexOf("sub\" isdir=\"true\"") > 0);
        assertTrue(r[2], r[2].indexOf("y.tab") < 0);
    }

    @Test
    public void badRequestsAndFailures() throws Exception {
        assertEquals("400", send("POST", "", "ServerInfoRequest", 101, 1, null)[0]);
        assertEquals("400", post("NoSuchRequest", 1, null)[0]);
        String[] r = post("LoadFileRequest", 3, "<data><file path=\"/no/such/file.txt\"/></data>");
        assertEquals("500", r[0]);
        assertTrue(r[2], r[2].indexOf("An error occurred while processing the request") >= 0);
    }

    @Test
    public void dispatcherExchangesWithServlet() throws Exception {
        MJMRequestDispatcherTest.resetDispatcher();
        MJMRequestDispatcher rd = MJMRequestDispatcher.getDispatcher(url);
        assertEquals(false, rd.isStandAlone());

        AllowedPanelsResponse panels = (AllowedPanelsResponse) rd.sendRequest(new AllowedPanelsRequest());
        assertEquals(4, panels.getPanels().size());
        assertTrue(panels == rd.sendRequest(new AllowedPanelsRequest()));

        rd.sendRequest(new MapPreferencesRequest("maps2", "false", "image/jpeg", "false"));
        MJMRequestDispatcherTest.resetDispatcher();
        rd = MJMRequestDispatcher.getDispatcher(url);
        MapPreferencesResponse prefs = (MapPreferencesResponse) rd.sendRequest(new MapPreferencesRequest());
        assertEquals("image/jpeg", prefs.getMime());
        assertEquals(false, prefs.isHumanReadable());

        File f = new File(tmp.newFolder("rd"), "m.mdf");
        assertTrue(rd.sendRequest(new SaveFileRequest(f.getPath(), "<map/>".getBytes("UTF-8"))) instanceof SaveFileResponse);
        assertEquals("<map/>", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        try {
            rd.sendRequest(new LoadFileRequest(f.getPath() + ".missing"));
            fail();
        }
        catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Server Error"));
        }
    }
}
