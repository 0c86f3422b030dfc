/*
 * Runs the manager web app in an embedded Jetty server from a temporary copy and drives its
 * servlet over HTTP. Requests are posted with request-type, request-version and request-caching
 * headers, and each reply comes back as status, response-type header and body, which assertAnswer
 * checks. The server, web app and folder are shared by every test in the class, so preferences or
 * config saved by one test can be seen by the next. restart stops and starts only the web app to
 * make it write manager.xml. dispatcherExchangesWithServlet goes through MJMRequestDispatcher
 * against the same URL instead of raw HTTP.
 */
package com.zalberio.mjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalberio.HttpReply;
import com.zalberio.Jetty;
import com.zalberio.mjm.io.AllowedPanelsRequest;
import com.zalberio.mjm.io.AllowedPanelsResponse;
import com.zalberio.mjm.io.LoadFileRequest;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MJMRequestDispatcherTest;
import com.zalberio.mjm.io.MapPreferencesRequest;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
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

    /**
     * Class-wide temporary folder holding the web app copy and the files the tests write; JUnit
     * removes it after the last test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started once in start and stopped in stop, so every test talks to the same server.
     */
    private static Server server;
    /**
     * Kept so restart can stop and start the web app alone while the server stays up.
     */
    private static WebAppContext webapp;
    /**
     * Root of the web app copy; restart reads WEB-INF/manager.xml under it.
     */
    private static File root;
    /**
     * The servlet's address: the server base followed by /maps/mjm.
     */
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        // a copy, since destroy() rewrites WEB-INF/manager.xml
        root = tmp.newFolder("webapp");
        webapp = Jetty.webapp(root, null);
        server = Jetty.start(webapp);
        // The FetchServiceRequest check derives the map service URL from this by replacing the
        // trailing mjm.
        url = Jetty.base(server) + "/maps/mjm";
    }

    @AfterClass
    public static void stop() throws Exception {
        // Resets the dispatcher that dispatcherExchangesWithServlet bound to this URL before the
        // server goes away.
        MJMRequestDispatcherTest.resetDispatcher();
        server.stop();
    }

    /** status, response-type header, body */
    private static String[] send(String type, int version, int caching, String body) throws Exception {
        // Callers pass the short class name and this adds the io package prefix; the last argument
        // names the header returned as the reply's second element.
        return HttpReply.post(url, new String[] {"request-type", "com.zalberio.mjm.io." + type,
            "request-version", String.valueOf(version), "request-caching", String.valueOf(caching)}, body, "response-type");
    }

    private static String[] post(String type, int caching, String body) throws Exception {
        // Version 100 is accepted; badVersionAndUnknownTypeGet400 shows that 101 is refused.
        return send(type, 100, caching, body);
    }

    private static String[] get(String query) throws Exception {
        // Same three-element shape as send, with Content-Type in place of response-type.
        return HttpReply.read((HttpURLConnection) new URL(url + query).openConnection(), "Content-Type");
    }

    private static void assertAnswer(String[] r, String type, String part) {
        // The body is the failure message, so a non-200 answer shows what the servlet said.
        assertEquals(r[2], "200", r[0]);
        assertEquals("com.zalberio.mjm.io." + type, r[1]);
        // Substring check only, so part may be the start of an element whose other attributes
        // vary.
        assertTrue(r[2], r[2].indexOf(part) >= 0);
    }

    @Test
    public void getServesAppletAndStatusPages() throws Exception {
        String[] r = get("");
        assertEquals("200", r[0]);
        // The applet page must embed the client class and the servlet URL as its ems value.
        assertTrue(r[2], r[2].indexOf("com/zalberio/mjm/client/MJMClient.class") > 0);
        assertTrue(r[2], r[2].indexOf("ems = \"" + url + "\"") > 0);
        // The ?status query selects the status page instead of the applet page.
        r = get("?status");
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

        // The answer must contain this exact text, so the servlet has to write these attributes in
        // this order.
        String prefs = "<preferences maps_dir=\"maps\" is_remote=\"false\" mime_type=\"image/png\" human_readable=\"true\"";
        assertAnswer(post("MapPreferencesRequest", 2, "<data>" + prefs + "/></data>"), "MapPreferencesResponse", prefs);
        // An empty preferences element still gets the stored values back, so the set above was
        // kept by the servlet.
        assertAnswer(post("MapPreferencesRequest", 1, "<data><preferences/></data>"), "MapPreferencesResponse", prefs);

        // destroy() writes the preferences back to manager.xml
        String xml = restart();
        // Both the preferences set above and the panel list from the earlier request reach the
        // written file.
        assertTrue(xml, xml.indexOf("mime_type=\"image/png\"") > 0);
        assertTrue(xml, xml.indexOf("ConnectionsManagerPanel") > 0);
    }

    @Test
    public void managerXmlReadAndWrittenAgainIsUnchanged() throws Exception {
        // The first restart writes what the app read at start; writing again after reading that
        // back must give the same text, so the read and write cycle loses and reorders nothing.
        String xml = restart();
        assertEquals(xml, restart());
    }

    /** Stops and starts the web app; @return the manager.xml that the stop wrote */
    private static String restart() throws Exception {
        // The file is read only after stop has made destroy write it, and before start reads it
        // again.
        webapp.stop();
        String xml = new String(Files.readAllBytes(new File(root, "WEB-INF/manager.xml").toPath()), "UTF-8");
        webapp.start();
        return xml;
    }

    @Test
    public void fileRequestsOnRealFiles() throws Exception {
        File dir = tmp.newFolder("files");
        File f = new File(dir, "x.txt");
        // Saves an encoded body to a real file, which the next check expects to find on disk as
        // hello.
        assertAnswer(post("SaveFileRequest", 3, "<data><file path=\"" + f + "\">aGVsbG8=</file></data>"),
            "SaveFileResponse", "<result status=\"true\"");
        assertEquals("hello", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        // a save whose bytes can't be written (the disk is full) is no success
        if (new File("/dev/full").exists()) {
            assertEquals("500", post("SaveFileRequest", 3, "<data><file path=\"/dev/full\">aGVsbG8=</file></data>")[0]);
        }
        // Loading returns the same encoding of the file's bytes that was sent.
        assertAnswer(post("LoadFileRequest", 3, "<data><file path=\"" + f + "\"/></data>"),
            "LoadFileResponse", "<data>aGVsbG8=</data>");
        // A subdirectory and a file whose extension is outside the filter, to check both sides of
        // it.
        new File(dir, "sub").mkdir();
        new File(dir, "y.tab").createNewFile();
        // incdirs true keeps directories in the listing even though they lack the txt extension.
        String[] r = post("DirListRequest", 3, "<data><dir path=\"" + dir
            + "\"/><filter desc=\"Text\" incdirs=\"true\"><ext>txt</ext></filter></data>");
        assertAnswer(r, "DirListResponse", "<file path=\"" + f + "\" isdir=\"false\"");
        assertTrue(r[2], r[2].indexOf("sub\" isdir=\"true\"") > 0);
        // y.tab must be filtered out by the txt extension.
        assertTrue(r[2], r[2].indexOf("y.tab") < 0);
    }

    @Test
    public void badVersionAndUnknownTypeGet400() throws Exception {
        // 101 is one above the version that post sends.
        assertEquals("400", send("ServerInfoRequest", 101, 1, null)[0]);
        assertEquals("400", post("NoSuchRequest", 1, null)[0]);
        // a class that is no request type is refused without being made
        assertEquals("400", HttpReply.post(url, new String[] {"request-type", NotARequest.class.getName(),
            "request-version", "100", "request-caching", "1"}, null, "response-type")[0]);
        // made stays false only if the servlet checked the type before calling its constructor.
        assertFalse(NotARequest.made);
    }

    /**
     * Public with a public no-argument constructor, so it could be built by reflection; made
     * records whether it ever was.
     */
    public static class NotARequest {
        static boolean made;

        public NotARequest() {
            made = true;
        }
    }

    @Test
    public void dispatcherExchangesWithServlet() throws Exception {
        // A fresh dispatcher, so getDispatcher(url) binds to this server rather than one left by
        // another test.
        MJMRequestDispatcherTest.resetDispatcher();
        MJMRequestDispatcher rd = MJMRequestDispatcher.getDispatcher(url);
        // Built with a URL, it exchanges with the servlet instead of running stand-alone.
        assertEquals(false, rd.isStandAlone());

        AllowedPanelsResponse panels = (AllowedPanelsResponse) rd.sendRequest(new AllowedPanelsRequest());
        assertEquals(4, panels.getPanels().size());
        // The second request returns the very same object, so it was answered from the
        // dispatcher's cache.
        assertTrue(panels == rd.sendRequest(new AllowedPanelsRequest()));

        try {
            // A missing file makes the servlet fail, and the dispatcher reports that as an
            // IOException whose message starts with Server Error.
            rd.sendRequest(new LoadFileRequest(new File(tmp.getRoot(), "missing.mdf").getPath()));
            fail();
        }
        catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Server Error"));
        }
    }
}
