/*
 * Runs CoordTransformServlet in embedded Jetty at two paths: /coordtransform with default settings
 * and /strict with srsnamelevel set to 0. Requests are posted with XML protocol request and
 * version headers, and the response-type header is read back. Transformed coordinates are checked
 * against a spherical web mercator formula and a UTM point. The tests also cover faults for
 * missing or unknown srsName and for nested srsName under the strict level. Capabilities and
 * refused request types or versions are checked too.
 */
package com.zalberio.coordsys.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalberio.HttpReply;
import com.zalberio.Jetty;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CoordTransformServletTest {

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/");
        // Registered by class, so this instance gets no init parameters and runs at its default
        // level.
        ctx.addServlet(CoordTransformServlet.class, "/coordtransform");
        ServletHolder strict = new ServletHolder(new CoordTransformServlet());
        strict.setInitParameter("srsnamelevel", "0");
        ctx.addServlet(strict, "/strict");
        // One server, on a free port, serves every test of the class and is stopped after the
        // last.
        server = Jetty.start(ctx);
        base = Jetty.base(server);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** status, response-type header, body */
    private static String[] post(String path, String type, String version, String body) throws Exception {
        // Headers go as name, value pairs; the reply's MI_XMLProtocolResponse header is returned
        // as r[1].
        return HttpReply.post(base + path, new String[] {"MI_XMLProtocolRequest", type, "MI_XMLProtocolVersion", version,
            "Content-Type", "text/xml"}, body, "MI_XMLProtocolResponse");
    }

    private static String transform(String path, String target, String geoms) throws Exception {
        String[] r = post(path, "CRSTransformRequest", "1.0.0",
            "<RequestEnvelope><CRSTransformRequest><CoordinateReferenceSystem srsName=\"" + target + "\"/>"
            + geoms + "</CRSTransformRequest></RequestEnvelope>");
        assertEquals("200", r[0]);
        // Header and body joined by a space, so one startsWith can check the response type and the
        // start of the body.
        return r[1] + " " + r[2];
    }

    private static String coord(double x, double y) {
        return "<coord><X>" + x + "</X><Y>" + y + "</Y></coord>";
    }

    /**
     * A closed square of four coords; ring(0, 0, 10) gives (0,0), (10,0), (10,10), (0,0).
     */
    private static String ring(double x, double y, double d) {
        return "<LinearRing>" + coord(x, y) + coord(x + d, y) + coord(x + d, y + d) + coord(x, y) + "</LinearRing>";
    }

    /**
     * Spherical mercator with radius 6378137: lon -93 is -1.62316 rad, so x is -10352712.64; lat
     * 45 gives ln(tan(67.5°)) = 0.881374, so y is 5621521.49.
     */
    private static double[] mercator(double lon, double lat) {
        double r = 6378137.0;
        return new double[] {r * Math.toRadians(lon), r * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2))};
    }

    @Test
    public void transformsEveryGeometryKind() throws Exception {
        // point, line string, polygon with two holes, multi-geometry with an empty member first
        String geoms = "<Point srsName=\"EPSG:4326\">" + coord(-93, 45) + "</Point>"
            + "<LineString srsName=\"EPSG:4326\">" + coord(10, 20) + coord(11, 21) + "</LineString>"
            + "<Polygon srsName=\"EPSG:4326\"><outerBoundaryIs>" + ring(0, 0, 10) + "</outerBoundaryIs>"
            + "<innerBoundaryIs>" + ring(1, 1, 1) + "</innerBoundaryIs>"
            + "<innerBoundaryIs>" + ring(5, 5, 2) + "</innerBoundaryIs></Polygon>"
            + "<MultiGeometry srsName=\"EPSG:4326\"><geometryMember/>"
            + "<geometryMember><Point>" + coord(-120, -30) + "</Point></geometryMember></MultiGeometry>";
        String out = transform("/coordtransform", "EPSG:3857", geoms);
        assertTrue(out, out.startsWith("CRSTransformResponse <?xml"));
        assertTrue(out, out.indexOf("<ResponseEnvelope><CRSTransformResponse>") > 0);
        // Every geometry must come back in the target system, with no source name left in the
        // output.
        assertTrue(out, out.indexOf("EPSG:4326") < 0);

        // the source coordinates in document order, each expected back in web mercator
        Matcher in = Pattern.compile("<X>([^<]*)</X><Y>([^<]*)</Y>").matcher(geoms);
        Matcher res = Pattern.compile("<X>([^<]*)</X><Y>([^<]*)</Y>").matcher(out);
        int n = 0;
        while (in.find()) {
            assertTrue(res.find());
            double[] m = mercator(Double.parseDouble(in.group(1)), Double.parseDouble(in.group(2)));
            assertEquals(m[0], Double.parseDouble(res.group(1)), 1e-3);
            assertEquals(m[1], Double.parseDouble(res.group(2)), 1e-3);
            n++;
        }
        // 1 point + 2 line coords + 3 rings of 4 coords + 1 member point = 16; the empty member
        // adds none.
        assertEquals(16, n);
        // The exact text for (-93, 45), matching the worked mercator values above.
        assertTrue(out.indexOf("<X>-1.0352712643774442E7</X><Y>5621521.486192066</Y>") > 0);

        // Longitude -93 lies on the central meridian of UTM zone 15, so the easting is the 500000
        // false easting.
        out = transform("/coordtransform", "EPSG:26915", "<Point srsName=\"EPSG:4269\">" + coord(-93, 45) + "</Point>");
        res = Pattern.compile("<Point srsName=\"EPSG:26915\"><coord><X>([^<]*)</X><Y>([^<]*)</Y>").matcher(out);
        assertTrue(out, res.find());
        assertEquals(500000.0, Double.parseDouble(res.group(1)), 0.01);
        assertEquals(4982950.40, Double.parseDouble(res.group(2)), 0.01);
    }

    @Test
    public void faults() throws Exception {
        // A root geometry with no srsName is answered with a fault naming the rule, still at HTTP
        // status 200.
        String out = transform("/coordtransform", "EPSG:3857", "<Point>" + coord(1, 2) + "</Point>");
        assertTrue(out, out.startsWith("CRSTransformFaultResponse "));
        assertTrue(out, out.indexOf("srsName required for root gml") > 0);

        out = transform("/coordtransform", "EPSG:3857", "<Point srsName=\"EPSG:99999999\">" + coord(1, 2) + "</Point>");
        assertTrue(out, out.startsWith("CRSTransformFaultResponse "));

        // A member carries its own srsName inside a root that already has one; /strict rejects
        // this and the default level accepts it.
        String nested = "<MultiGeometry srsName=\"EPSG:4326\"><geometryMember>"
            + "<Point srsName=\"EPSG:4326\">" + coord(1, 2) + "</Point></geometryMember></MultiGeometry>";
        out = transform("/strict", "EPSG:3857", nested);
        assertTrue(out, out.startsWith("CRSTransformFaultResponse "));
        assertTrue(out, out.indexOf("Illegal Syntax") > 0);
        // the default level accepts it
        assertTrue(transform("/coordtransform", "EPSG:3857", nested).startsWith("CRSTransformResponse "));
    }

    @Test
    public void capabilitiesAndOtherTypes() throws Exception {
        // An empty body at version 4.0.0 returns a capabilities reply that lists
        // CRSTransformRequest.
        String[] r = post("/coordtransform", "ServerCapabilitiesRequest", "4.0.0", "");
        assertEquals("200", r[0]);
        assertEquals("ServerCapabilitiesResponse", r[1]);
        assertTrue(r[2], r[2].indexOf("<ServerCapabilitiesResponse ServerName=\"") > 0);
        assertTrue(r[2], r[2].indexOf("CRSTransformRequest") > 0);

        // An unsupported request type and CRSTransformRequest at version 0.9.0 are both refused
        // with HTTP 400.
        assertEquals("400", post("/coordtransform", "MapImageRequest", "4.0.0", "<RequestEnvelope/>")[0]);
        assertEquals("400", post("/coordtransform", "CRSTransformRequest", "0.9.0", "<RequestEnvelope/>")[0]);
    }
}
