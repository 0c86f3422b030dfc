/*
 * Deploys a temporary web application with the tag library descriptor and one JSP on an embedded
 * Jetty with JSP support, beside a request handler servlet set up with a projection bean and a map
 * file. Tests fetch the page over HTTP and check the script, the form and the projection lists the
 * tags write. They then send a projection change to the servlet and follow its redirect back to
 * the page. The server and the default cookie handler are set up once and shared by every test in
 * the class. A last test reads the projection list under a class loader that cannot find it.
 */
package com.zalberio.jsptags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalberio.HttpReply;
import com.zalberio.Jetty;
import com.zalberio.jsptags.mapxtreme.ProjectionTag;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TagLibraryTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The page prints categories at even indices only, every member of the current list, and the
     * selected category name and member index, so the assertions can match plain text.
     */
    private static final String PAGE = "<%@ taglib uri=\"/WEB-INF/tlds/mapinfo.tld\" prefix=\"mapinfo\" %>\n"
        + "<mapinfo:mapapp name=\"demo\"><mapinfo:projection>"
        + "<% for (int i = 0; i < categories.size(); i += 2) { %>[<%= categories.elementAt(i) %>]<% } %>"
        + "<% for (int i = 0; i < categoryMembers.size(); i++) { %>{<%= categoryMembers.elementAt(i) %>}<% } %>"
        + "selected=<%= categoryName %>:<%= categoryMembersIndex %>"
        + "</mapinfo:projection></mapinfo:mapapp>";

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File dir = tmp.getRoot();
        // laid out as a deployed application: the library's TLD under WEB-INF/tlds
        new File(dir, "WEB-INF/tlds").mkdirs();
        Files.copy(new File("src/main/webapp/client/mapinfo.tld").toPath(), new File(dir, "WEB-INF/tlds/mapinfo.tld").toPath());
        Files.write(new File(dir, "map.jsp").toPath(), PAGE.getBytes("UTF-8"));

        WebAppContext ctx = new WebAppContext(dir.getPath(), "/app");
        // Registers the Jasper initializer and its starter so the context can compile and serve
        // the JSP.
        ctx.setAttribute("org.eclipse.jetty.containerInitializers",
            Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
        ServletHolder rh = new ServletHolder("demo", RequestHandler.class);
        rh.setInitParameter("Beans", "com.zalberio.jsptags.mapxtreme.ProjectionBean");
        rh.setInitParameter("MapPage", "map.jsp");
        rh.setInitParameter("MapFile", "demo.mdf");
        // Made absolute from the working directory, so the tests must run from the project root,
        // as the TLD copy above also requires.
        rh.setInitParameter("RemoteMapPath", new File("src/main/webapp/WEB-INF/maps").getAbsolutePath());
        rh.setInitParameter("LoadPRJ", "true");
        // Init order 1 loads the handler when the context starts instead of on its first request.
        rh.setInitOrder(1);
        ctx.addServlet(rh, "/servlet/demo");
        server = Jetty.start(ctx);
        base = Jetty.base(server);
        // A default cookie manager makes each HttpURLConnection send back cookies set by earlier
        // responses, so the page fetched after the redirect belongs to the same session as the
        // projection change.
        CookieHandler.setDefault(new CookieManager());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        // Cleared again so later test classes in the same JVM do not inherit the cookie store.
        CookieHandler.setDefault(null);
    }

    /** status, Location header, body */
    private static String[] get(String path) throws Exception {
        // Absolute URLs, such as a redirect's Location, are used as given; other paths are
        // appended to the server base.
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : base + path).openConnection();
        // Redirects are not followed, so callers can assert the 302 and its Location themselves.
        c.setInstanceFollowRedirects(false);
        return HttpReply.read(c, "Location");
    }

    @Test
    public void pageAndProjectionChange() throws Exception {
        String[] r = get("/app/map.jsp");
        // The body is passed as the failure message, to show the error page when the status is not
        // 200.
        assertEquals(r[2], "200", r[0]);
        String page = r[2];
        // The page must hold a script block declaring the servlet URL, the images alias and the
        // application name, in that order, separated only by whitespace.
        assertTrue(page, page.matches("(?s).*<script language='JavaScript'>\\s*var REQUEST_HANDLER_SERVLET = \"[^\"]*servlet/demo[^\"]*\";"
            + "\\s*var IMAGES_ALIAS = \"[^\"]*images/\";\\s*var APP_NAME = \"demo\";\\s*</script>.*"));
        assertTrue(page, page.matches("(?s).*<form name='projectionform' target='_self' action='[^']*servlet/demo[^']*'>"
            + "<input type='hidden' name='mapinfobean' value='projectionbean'><input type='hidden' name='appname' value='demo'>.*</form>.*"));
        // categories from micsys.txt; the entry without a \p code is left out; the map's EPSG:4326 is selected
        assertTrue(page, page.indexOf("[Longitude / Latitude][Projected]") > 0);
        // The WGS 84 entry is the second member listed, which is why the selection asserted next
        // is index 1 of the first category.
        assertTrue(page, page.indexOf("{\"Longitude / Latitude (NAD 83)\\p4269\", 1, 74}{\"Longitude / Latitude (WGS 84)\\p4326\", 1, 104}") > 0);
        assertTrue(page, page.indexOf("selected=Longitude / Latitude:1") > 0);

        // The projection parameter is URL-encoded: a single-quoted member string followed by a
        // comma and 8.
        r = get("/app/servlet/demo?mapinfobean=projectionbean&appname=demo&changeProjection=1&projection="
            + "%27UTM%20Zone%2015%2C%20Northern%20Hemisphere%20(NAD%2083)%5Cp26915%27%2C%208");
        assertEquals("302", r[0]);
        // The Location may carry a session id path parameter, and refresh may be any integer,
        // negative included; the bean and application names come back unchanged.
        assertTrue(r[1], r[1].matches(base + "/app/map.jsp(;jsessionid=[^?]*)?\\?refresh=-?\\d+&mapinfobean=projectionbean&appname=demo"));
        page = get(r[1])[2];
        // After the change the selection is category Projected, member index 0.
        assertTrue(page, page.indexOf("selected=Projected:0") > 0);
        assertTrue(page, page.indexOf("{\"Popular Visualisation Pseudo-Mercator\\p3857\", 10, 157, 7, 0}") > 0);
        assertTrue(page, page.indexOf("Robinson") < 0);
    }

    @Test
    public void unknownBeanRedirectsToThePage() throws Exception {
        // An unknown bean name still redirects to the page instead of failing.
        String[] r = get("/app/servlet/demo?mapinfobean=nosuchbean&appname=demo");
        assertEquals("302", r[0]);
        assertTrue(r[1], r[1].matches(base + "/app/map.jsp(;jsessionid=[^?]*)?\\?refresh=-?\\d+&mapinfobean=nosuchbean&appname=demo"));
    }

    @Test
    public void missingProjectionList() throws Exception {
        Thread t = Thread.currentThread();
        ClassLoader loader = t.getContextClassLoader();
        // A URL class loader with no URLs and a null parent sees only bootstrap classes and
        // resources, so micsys.txt cannot be found through it.
        t.setContextClassLoader(new URLClassLoader(new URL[0], null));
        try {
            ProjectionTag.readPRJFile();
            fail();
        } catch (NullPointerException e) {
            assertEquals("Unable to locate micsys.txt on the classpath.", e.getMessage());
        } finally {
            t.setContextClassLoader(loader);
            // Runs the read again under the restored loader, so the class ends this test after a
            // successful read.
            ProjectionTag.readPRJFile();
        }
    }
}
