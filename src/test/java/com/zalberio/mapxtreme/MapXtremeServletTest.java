/*
 * Exercises the map servlet without a container by calling its doGet and doPost with proxy-made
 * requests and responses. Its layers are backed by an in-memory H2 table of three cities. Set-up
 * creates that table, tries init on the single servlet instance and records the refusal message.
 * It then initialises the image and metadata handler servlets and registers them by name, so the
 * fake context can forward to them. Each request goes through post, which fills the protocol
 * headers and a body, and its output is read back as text, XML or image bytes. One test also
 * deploys the servlet in a real Jetty to see the refusal over HTTP.
 */
package com.zalberio.mapxtreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalberio.HttpReply;
import com.zalberio.Jetty;
import com.zalberio.jndi.namedres.NamedResourceManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The map servlet behind its licence check: init is refused, then requests are driven on that
 * instance, and the forwards reach the image and metadata handlers through named dispatchers.
 */
public class MapXtremeServletTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after connections close, so the
     * connections the layers open reach the same tables this class creates.
     */
    private static final String DB = "jdbc:h2:mem:h7mapxtreme;DB_CLOSE_DELAY=-1";
    /**
     * Context attributes shared by every faked context, so the map servlet and both handlers see
     * one attribute set.
     */
    private static final Map attributes = new HashMap();
    /**
     * Handler servlets by name, looked up when the fake context is asked for a named dispatcher.
     */
    private static final Map dispatchers = new HashMap();
    /**
     * One servlet instance serves every test, so any cache it keeps carries over between them.
     */
    private static final MapXtremeServlet mxs = new MapXtremeServlet();
    private static String initRefusal;
    /**
     * Kept open so tests can change the schema the servlet reads.
     */
    private static Statement db;

    @BeforeClass
    public static void setUp() throws Exception {
        db = DriverManager.getConnection(DB, "sa", "").createStatement();
        db.execute("CREATE TABLE CITIES(NAME VARCHAR(20), X DOUBLE, Y DOUBLE, POP INT, FOUNDED DATE)");
        // With the bounds used by mapImage these points land at pixels (100,100) for Ames,
        // (200,200) for Boone and (300,50) for Clive.
        db.execute("INSERT INTO CITIES VALUES ('Ames', -100, 40, 100, DATE '1850-06-01'),"
            + " ('Boone', -90, 30, 200, DATE '1900-03-15'), ('Clive', -80, 45, 600, DATE '1950-12-31')");
        // The init failure is caught rather than propagated, so set-up continues and the same
        // instance is still driven by the tests.
        try {
            mxs.init(config("mapxtreme"));
        } catch (ServletException e) {
            initRefusal = e.getMessage();
        }
        HttpServlet image = new ImageHandlerServlet();
        image.init(config("mxtj_image"));
        HttpServlet metadata = new MetadataHandlerServlet();
        metadata.init(config("mxtj_metadata"));
        // Registered only after both inits, so a named dispatcher asked for during init finds no
        // handler and gets null.
        dispatchers.put("mxtj_image", image);
        dispatchers.put("mxtj_metadata", metadata);
    }

    @Test
    public void initIsRefusedByTheLicenceCheck() throws Exception {
        assertEquals("Invalid License", initRefusal);

        ServletContextHandler ctx = new ServletContextHandler();
        ctx.addServlet(MapXtremeServlet.class, "/mapxtreme");
        // Here the container creates and initialises its own instance, so the refusal surfaces in
        // the HTTP response.
        Server server = Jetty.start(ctx);
        try {
            String[] r = HttpReply.read((HttpURLConnection) new URL(Jetty.base(server) + "/mapxtreme").openConnection(), "Content-Type");
            // The refused init reaches the client as a 500 whose body contains the exception text.
            assertEquals("500", r[0]);
            assertTrue(r[2], r[2].indexOf("ServletException: Invalid License") >= 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void statusPageAndServerCapabilities() throws Exception {
        // No protocol headers and no body: the status page is selected by the debug parameter
        // alone.
        Exchange get = new Exchange(null, null, null);
        get.parameters.put("debug", "1");
        mxs.doGet(get.req, get.resp);
        assertTrue(get.text(), get.text().indexOf("MapXtremeServlet Status") >= 0);

        Exchange caps = post("ServerCapabilitiesRequest", "4.0.0", "<RequestEnvelope><ServerCapabilitiesRequest/></RequestEnvelope>");
        assertEquals("ServerCapabilitiesResponse", caps.headers.get("MI_XMLProtocolResponse"));
        Element response = caps.xml().getChild("ServerCapabilitiesResponse");
        assertEquals("mapxtreme", response.getAttributeValue("ServerName"));
        assertTrue(caps.text().indexOf("\"MapImageRequest\"") >= 0);
        assertEquals(6, response.getChildren("RequestType").size());
    }

    @Test
    public void clearCacheEmptiesTheTableInfoCache() throws Exception {
        db.execute("CREATE TABLE ZONES(A INT)");
        // The first lookup caches the table info for ZONES; after a column is added, the cached
        // single column is still reported.
        assertEquals(1, columns("ZONES"));
        db.execute("ALTER TABLE ZONES ADD COLUMN B INT");
        assertEquals(1, columns("ZONES"));

        Exchange clear = post("ClearCacheRequest", "4.7.0", "<RequestEnvelope><ClearCacheRequest CacheType=\"ALL\"/></RequestEnvelope>");
        assertEquals("ClearCacheResponse", clear.headers.get("MI_XMLProtocolResponse"));
        // Every Exchange sends transaction id t1, and the response must echo it.
        assertEquals("t1", clear.headers.get("MI_XMLProtocolTransactionId"));
        assertEquals(1, clear.xml().getChildren("ClearCacheResponse").size());
        // Clearing ALL caches makes the next lookup see the new column B.
        assertEquals(2, columns("ZONES"));

        clear = post("ClearCacheRequest", "4.7.0", "<RequestEnvelope><ClearCacheRequest CacheType=\"Nothing\"/></RequestEnvelope>");
        // An unrecognised cache type gets the fault response instead.
        assertEquals("ClearCacheFaultResponse", clear.headers.get("MI_XMLProtocolResponse"));
    }

    @Test
    public void mapImageInEachFormat() throws Exception {
        String[] raster = {"image/png", "image/gif", "image/jpeg", "image/wbmp"};
        for (int i = 0; i < raster.length; i++) {
            Exchange r = post("MapImageRequest", "4.0.0", mapImage(raster[i], "XML", "CITIES"));
            assertEquals(raster[i], r.contentType);
            // WBMP holds one bit per pixel, so the red marks come out black there; the other
            // formats keep red.
            assertMarks(ImageIO.read(new ByteArrayInputStream(r.out.toByteArray())), i == 3 ? 0x000000 : 0xFF0000);
        }

        String svg = post("MapImageRequest", "4.0.0", mapImage("image/svg+xml", "XML", "CITIES")).text();
        assertTrue(svg, svg.indexOf("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"300\"") >= 0);
        // Splitting on <rect yields one more piece than there are rectangles, so four rect
        // elements are expected.
        assertEquals(4, svg.split("<rect").length - 1);
        // Ames sits at pixel (100,100) and marks are 6 wide, so its rectangle starts 3 pixels
        // earlier, at (97,97).
        assertTrue(svg, svg.indexOf("x=\"97.0\" y=\"97.0\" width=\"6\"") >= 0);

        Exchange encoded = post("MapImageRequest", "4.0.0", mapImage("application/encodedimage+xml;image/png", "XML", "CITIES"));
        Element image = encoded.xml().getChild("MapImageResponse").getChild("Image");
        assertEquals("image/png", image.getAttributeValue("MimeType"));
        // The PNG travels Base64-encoded as the text of the Image element.
        assertMarks(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.getText()))), 0xFF0000);

        Exchange multi = post("MapImageRequest", "4.0.0", mapImage("multipart/x-mixed-replace;image/png", "XML", "CITIES"));
        assertEquals("multipart/x-mixed-replace; boundary=\"imagesection\"", multi.contentType);
        // ISO-8859-1 maps each byte to one char, so the string indexes below are byte offsets into
        // the output.
        String parts = new String(multi.out.toByteArray(), "ISO-8859-1");
        // Three boundary strings, the last being the closing one checked next.
        assertEquals(3, parts.split("--imagesection").length - 1);
        assertTrue(parts.endsWith("--imagesection--\r\n"));
        // Finds the last part's length header. Its value runs from 8 characters past it to the
        // line end, and the image bytes start 4 characters past the blank line's CRLF CRLF.
        int length = parts.lastIndexOf("length: ");
        int start = parts.indexOf("\r\n\r\n", length) + 4;
        int size = Integer.parseInt(parts.substring(length + 8, parts.indexOf("\r\n", length)));
        // Decodes exactly size bytes from start, so the trailing boundary is not read as image
        // data.
        assertMarks(ImageIO.read(new ByteArrayInputStream(multi.out.toByteArray(), start, size)), 0xFF0000);
    }

    @Test
    public void tableInfoAndAttributeStatistics() throws Exception {
        Exchange info = post("TableInfoRequest", "4.0.0", layerRequest("TableInfoRequest", "CITIES", ""));
        assertEquals("TableInfoResponse", info.headers.get("MI_XMLProtocolResponse"));
        List cols = info.xml().getChild("TableInfoResponse").getChild("TableInfo").getChildren("Column");
        // CITIES has five columns in table order, NAME, X, Y, POP and FOUNDED, so index 3 is POP.
        assertEquals(5, cols.size());
        assertEquals("POP", ((Element) cols.get(3)).getAttributeValue("Name"));
        assertEquals("int", ((Element) cols.get(3)).getAttributeValue("Type"));

        // a named layer is read from the named resource store
        File store = tmp.newFolder("store");
        Files.write(new File(store, "cities.xml").toPath(), layer("CITIES").getBytes("UTF-8"));
        // The manager is constructed only for its effect on the store the servlet reads; the
        // instance itself is not kept.
        new NamedResourceManager(store.getPath(), "UTF-8");
        // The layer is referenced by its path in the store instead of being given inline.
        Exchange named = post("TableInfoRequest", "4.0.0",
            "<RequestEnvelope><TableInfoRequest><NamedMapLayer><ResourceID>/cities.xml</ResourceID></NamedMapLayer></TableInfoRequest></RequestEnvelope>");
        assertEquals(5, named.xml().getChild("TableInfoResponse").getChild("TableInfo").getChildren("Column").size());

        Element pop = statistics("POP");
        assertEquals("int", pop.getChild("AttName").getAttributeValue("type"));
        assertEquals("3", pop.getChildText("AttCount"));
        assertEquals("100", pop.getChildText("AttMinValue"));
        assertEquals("600", pop.getChildText("AttMaxValue"));
        // For 100, 200 and 600 the mean is 900 / 3 = 300.
        assertEquals("300.0", pop.getChildText("AttMeanValue"));
        // Squared deviations 40000, 10000 and 90000 sum to 140000, and the root of 140000 / 3 is
        // about 216.02, so the deviation is taken over all rows, not as a sample, which would give
        // about 264.58.
        assertTrue(pop.getChildText("AttStandardDeviation").startsWith("216.02"));
        List bars = pop.getChild("AttHistogram").getChild("BarList").getChildren("Bar");
        int total = 0;
        for (int i = 0; i < bars.size(); i++) {
            total += Integer.parseInt(((Element) bars.get(i)).getChildText("BarAttCount"));
        }
        // Every row falls in some bar, so the bar counts add up to the row count.
        assertEquals(3, total);
        assertEquals("150", ((Element) bars.get(0)).getChildText("BarUpperBound"));

        // a date bar's upper bound is the first day of its cut-off year
        Element founded = statistics("FOUNDED");
        assertEquals("date", founded.getChild("AttName").getAttributeValue("type"));
        Element bar = (Element) founded.getChild("AttHistogram").getChild("BarList").getChildren("Bar").get(0);
        // The expectation uses the JVM's default date format, so it only matches a bound written
        // in that same format.
        assertEquals(DateFormat.getDateInstance().format(new GregorianCalendar(1860, 0, 1).getTime()),
            bar.getChildText("BarUpperBound"));

        Element name = statistics("NAME");
        assertEquals("string", name.getChild("AttName").getAttributeValue("type"));
        // String statistics compare names, and Ames sorts first.
        assertEquals("Ames", name.getChildText("AttMinValue"));
    }

    @Test
    public void missingTableGetsTheFaultResponse() throws Exception {
        Exchange xml = post("MapImageRequest", "4.0.0", mapImage("image/png", "XML", "NOWHERE"));
        assertEquals("MapImageFaultResponse", xml.headers.get("MI_XMLProtocolResponse"));
        // The fault message names the missing table.
        assertTrue(xml.xml().getChild("MapImageFaultResponse").getChildText("FaultMessage").indexOf("NOWHERE") >= 0);

        Exchange html = post("MapImageRequest", "4.0.0", mapImage("image/png", "HTML", "NOWHERE"));
        // With the HTML fault format the fault comes back as an HTML page naming the table.
        assertEquals("text/html;charset=UTF-8", html.contentType);
        assertTrue(html.text(), html.text().indexOf("NOWHERE") >= 0);

        // without its FaultResponseFormat the request still gets a fault, as XML
        Exchange plain = post("MapImageRequest", "4.0.0", mapImage("image/png", null, "NOWHERE"));
        assertEquals("MapImageFaultResponse", plain.headers.get("MI_XMLProtocolResponse"));
        assertEquals(1, plain.xml().getChildren("MapImageFaultResponse").size());

        Exchange info = post("TableInfoRequest", "4.0.0", layerRequest("TableInfoRequest", "NOWHERE", ""));
        assertEquals("TableInfoFaultResponse", info.headers.get("MI_XMLProtocolResponse"));
        // Table info for a missing table gets its own fault response, naming the table.
        assertTrue(info.text().indexOf("Table not found: NOWHERE") >= 0);
    }

    @Test
    public void unsupportedTypeOrVersionIsRefused() throws Exception {
        // a registered type below its version, and a type the servlet does not register
        String[][] refused = {{"ClearCacheRequest", "4.0.0"}, {"MapLegendRequest", "4.0.0"}};
        for (int i = 0; i < refused.length; i++) {
            try {
                // The refusal is expected from the type and version headers alone, so an empty
                // envelope is enough.
                post(refused[i][0], refused[i][1], "<RequestEnvelope/>");
                fail(refused[i][0] + " " + refused[i][1]);
            } catch (MapRequestException e) {
                assertTrue(e.getMessage().startsWith("Invalid or unsupported request type and version"));
            }
        }
    }

    // ---- requests

    private static String layer(String table) {
        // Each layer opens its own connection to the shared in-memory database and draws the rows
        // from the X and Y columns as 6-pixel red marks.
        return "<MapDefinitionLayer Name=\"cities\"><Connection URL=\"" + DB + "\" Driver=\"org.h2.Driver\" User=\"sa\" Password=\"\"/>"
            + "<Table Name=\"" + table + "\" XColumn=\"X\" YColumn=\"Y\" srsName=\"EPSG:4326\"/>"
            + "<Style Fill=\"#FF0000\" Size=\"6\"/></MapDefinitionLayer>";
    }

    private static String layerRequest(String type, String table, String more) {
        // more is placed after the layer inside the request element, which is where a statistics
        // request carries its AttName.
        return "<RequestEnvelope><" + type + ">" + layer(table) + more + "</" + type + "></RequestEnvelope>";
    }

    /** 400x300 pixels over 40x30 degrees: 10 pixels a degree, so (-100,40) is at pixel (100,100). */
    private static String mapImage(String format, String faultFormat, String table) {
        // When faultFormat is null the FaultResponseFormat attribute is left out entirely, so a
        // test can send a request without it.
        return "<RequestEnvelope><MapImageRequest><MapImageResponseConstraints"
            + (faultFormat == null ? "" : " FaultResponseFormat=\"" + faultFormat + "\"") + " ImageFormat=\"" + format
            + "\" Width=\"400\" Height=\"300\" BackgroundColor=\"#FFFFFF\"/>"
            + "<Bounds srsName=\"EPSG:4326\" MinX=\"-110\" MinY=\"20\" MaxX=\"-70\" MaxY=\"50\"/>"
            + layer(table) + "</MapImageRequest></RequestEnvelope>";
    }

    /**
     * Counts the Column elements the servlet reports for the table.
     */
    private static int columns(String table) throws Exception {
        Exchange r = post("TableInfoRequest", "4.0.0", layerRequest("TableInfoRequest", table, ""));
        return r.xml().getChild("TableInfoResponse").getChild("TableInfo").getChildren("Column").size();
    }

    private static Element statistics(String column) throws Exception {
        Exchange r = post("AttributeStatisticsRequest", "4.0.0",
            layerRequest("AttributeStatisticsRequest", "CITIES", "<AttName>" + column + "</AttName>"));
        // Checked before the lookup, so a fault response fails here with the header value instead
        // of on a missing child.
        assertEquals("AttributeStatisticsResponse", r.headers.get("MI_XMLProtocolResponse"));
        return r.xml().getChild("AttributeStatisticsResponse").getChild("AttStatistics");
    }

    /** The marks of the three cities have the colour, the background around them is white. */
    private static void assertMarks(BufferedImage img, int mark) {
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
        // White points: (10,10) lies far from every city, and (100,110) is 10 pixels below the
        // centre of Ames, beyond its 6-pixel mark.
        int[][] at = {{100, 100, mark}, {200, 200, mark}, {300, 50, mark}, {10, 10, 0xFFFFFF}, {100, 110, 0xFFFFFF}};
        for (int i = 0; i < at.length; i++) {
            int rgb = img.getRGB(at[i][0], at[i][1]);
            // Shifts 0, 8 and 16 compare blue, green and red; each channel may differ by less than
            // 40, which tolerates JPEG's lossy colours.
            for (int shift = 0; shift < 24; shift += 8) {
                assertTrue(Integer.toHexString(rgb), Math.abs((rgb >> shift & 0xFF) - (at[i][2] >> shift & 0xFF)) < 40);
            }
        }
    }

    private static Exchange post(String type, String version, String body) throws Exception {
        Exchange e = new Exchange(type, version, body);
        // Calls doPost directly on the shared instance, so any exception it throws reaches the
        // caller.
        mxs.doPost(e.req, e.resp);
        return e;
    }

    // ---- fakes of the container

    private static ServletConfig config(final String name) {
        // Methods not handled below return the neutral value from zero.
        final ServletContext context = (ServletContext) fake(ServletContext.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] a) {
                if (m.getName().equals("getAttribute")) {
                    return attributes.get(a[0]);
                } else if (m.getName().equals("setAttribute")) {
                    attributes.put(a[0], a[1]);
                } else if (m.getName().equals("getNamedDispatcher") && dispatchers.get(a[0]) != null) {
                    final HttpServlet servlet = (HttpServlet) dispatchers.get(a[0]);
                    // The returned dispatcher runs the handler's service method for any call made
                    // on it, forward or include alike, with the same request and response.
                    return fake(RequestDispatcher.class, new InvocationHandler() {
                        public Object invoke(Object p, Method forward, Object[] args) throws Exception {
                            servlet.service((HttpServletRequest) args[0], (HttpServletResponse) args[1]);
                            return null;
                        }
                    });
                }
                return zero(m);
            }
        });
        return (ServletConfig) fake(ServletConfig.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] a) {
                if (m.getName().equals("getServletContext")) {
                    return context;
                } else if (m.getName().equals("getInitParameterNames")) {
                    // No init parameters are offered.
                    return Collections.enumeration(Collections.EMPTY_LIST);
                }
                // Only getServletName has a value; every other config method returns null.
                return m.getName().equals("getServletName") ? name : null;
            }
        });
    }

    /** What an unfaked method answers. */
    private static Object zero(Method m) {
        // A proxy returning null from a method with a primitive return type throws
        // NullPointerException, so boolean and int methods get false and 0 instead.
        return m.getReturnType() == boolean.class ? (Object) Boolean.FALSE : m.getReturnType() == int.class ? new Integer(0) : null;
    }

    private static Object fake(Class type, InvocationHandler handler) {
        // Each proxy implements just the one interface, loaded through this class's loader.
        return Proxy.newProxyInstance(MapXtremeServletTest.class.getClassLoader(), new Class[] {type}, handler);
    }

    /** A request with protocol headers and a body, and the response it gets. */
    static class Exchange implements InvocationHandler {
        /**
         * The same handler answers both proxies. Request headers, attributes and parameters come
         * from these maps, and response headers, content type and body go to the fields below.
         */
        final Map requestHeaders = new HashMap();
        final Map requestAttributes = new HashMap();
        final Map parameters = new HashMap();
        /**
         * setHeader and addHeader both store here, so a later value replaces an earlier one under
         * the same name.
         */
        final Map headers = new HashMap();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] body;
        String contentType;
        int bufferSize;
        /**
         * Both proxies are built in field initialisers after the maps, with this Exchange as their
         * handler.
         */
        final HttpServletRequest req = (HttpServletRequest) fake(HttpServletRequest.class, this);
        final HttpServletResponse resp = (HttpServletResponse) fake(HttpServletResponse.class, this);

        Exchange(String type, String version, String body) throws Exception {
            requestHeaders.put("MI_XMLProtocolRequest", type);
            requestHeaders.put("MI_XMLProtocolVersion", version);
            requestHeaders.put("MI_XMLProtocolTransactionId", "t1");
            // A null body becomes empty, so getInputStream still returns a readable stream.
            this.body = body == null ? new byte[0] : body.getBytes("UTF-8");
        }

        String text() throws Exception {
            return out.toString("UTF-8");
        }

        Element xml() throws Exception {
            // Parses the whole output and fails unless the root is a ResponseEnvelope.
            Document doc = new SAXBuilder().build(new ByteArrayInputStream(out.toByteArray()));
            assertEquals("ResponseEnvelope", doc.getRootElement().getName());
            return doc.getRootElement();
        }

        public Object invoke(Object proxy, Method m, Object[] a) throws Exception {
            String n = m.getName();
            // req is the single request proxy; every other call comes from the response proxy.
            if (proxy == req) {
                if (n.equals("getHeader")) {
                    return requestHeaders.get(a[0]);
                } else if (n.equals("getAttribute")) {
                    return requestAttributes.get(a[0]);
                } else if (n.equals("setAttribute")) {
                    requestAttributes.put(a[0], a[1]);
                } else if (n.equals("getParameter")) {
                    return parameters.get(a[0]);
                } else if (n.equals("getRequestURL")) {
                    return new StringBuffer("http://localhost/mapxtreme");
                } else if (n.equals("getInputStream")) {
                    // Each getInputStream call starts a new stream at the first byte of the body.
                    final ByteArrayInputStream in = new ByteArrayInputStream(body);
                    return new ServletInputStream() {
                        public int read() { return in.read(); }
                        // Finished once every byte of the body has been read.
                        public boolean isFinished() { return in.available() == 0; }
                        public boolean isReady() { return true; }
                        public void setReadListener(javax.servlet.ReadListener l) { }
                    };
                } else if (n.equals("getHeaderNames")) {
                    return Collections.enumeration(Collections.EMPTY_LIST);
                }
            } else if (n.equals("setHeader") || n.equals("addHeader")) {
                headers.put(a[0], a[1]);
            } else if (n.equals("setContentType")) {
                contentType = (String) a[0];
            } else if (n.equals("getBufferSize")) {
                return new Integer(bufferSize);
            } else if (n.equals("setBufferSize")) {
                bufferSize = ((Integer) a[0]).intValue();
            } else if (n.equals("getWriter")) {
                // Autoflush is on, so println output reaches out without an explicit flush.
                return new PrintWriter(out, true);
            } else if (n.equals("getOutputStream")) {
                return new ServletOutputStream() {
                    public void write(int b) { out.write(b); }
                    public boolean isReady() { return true; }
                    public void setWriteListener(javax.servlet.WriteListener l) { }
                };
            }
            // Unhandled response calls such as setStatus fall through to zero, so status codes are
            // not recorded.
            return zero(m);
        }
    }
}
