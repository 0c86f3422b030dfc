package com.zalberio.jndi.namedres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Enumeration;
import java.util.Scanner;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Named Resource Service over HTTP, on a store in a temporary folder.
 */
public class NamedResourceServletTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Server server;
    private String url;
    private File store;
    private HttpURLConnection last;

    @Before
    public void setUp() throws Exception {
        store = tmp.newFolder("resources");
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder("namedresource", new NamedResourceServlet());
        holder.setInitParameter("resourcesdir", store.getPath());
        context.addServlet(holder, "/namedresource");
        server.setHandler(context);
        server.start();
        url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void eachRequestTypeEditsAndFetchesTheStore() throws Exception {
        Element r = post("ResourceContextEditRequest", null,
            "<ResourceContextEditRequest Action='create'><ResourceID>/layers</ResourceID></ResourceContextEditRequest>");
        assertEquals("ResourceContextEditResponse", r.getName());
        assertEquals("ResourceContextEditResponse", last.getHeaderField("MI_XMLProtocolResponse"));
        assertTrue(new File(store, "layers").isDirectory());

        r = post("NamedResourceEditRequest", null, "<NamedResourceEditRequest Action='store'><ResourceID>/layers/cities.xml</ResourceID>"
            + "<Resource><MapDefinitionLayer Name='cities'/></Resource></NamedResourceEditRequest>");
        assertEquals("NamedResourceEditResponse", r.getName());
        assertTrue(new File(store, "layers/cities.xml").isFile());

        r = post("NamedResourceFetchRequest", null,
            "<NamedResourceFetchRequest><ResourceID>/layers/cities.xml</ResourceID></NamedResourceFetchRequest>");
        assertEquals("NamedResourceFetchResponse", last.getHeaderField("MI_XMLProtocolResponse"));
        assertEquals("cities", r.getChild("Resource").getChild("MapDefinitionLayer").getAttributeValue("Name"));

        r = post("ResourceContextFetchRequest", null,
            "<ResourceContextFetchRequest><ResourceID>/layers</ResourceID></ResourceContextFetchRequest>");
        assertEquals("ResourceContextFetchResponse", last.getHeaderField("MI_XMLProtocolResponse"));
        Element listed = r.getChild("ResourceContext").getChild("NamedResource");
        assertEquals("cities.xml", listed.getAttributeValue("Name"));
        assertEquals("MapDefinitionLayer", listed.getAttributeValue("Type"));

        post("NamedResourceEditRequest", null,
            "<NamedResourceEditRequest Action='delete'><ResourceID>/layers/cities.xml</ResourceID></NamedResourceEditRequest>");
        post("ResourceContextEditRequest", null,
            "<ResourceContextEditRequest Action='remove'><ResourceID>/layers</ResourceID></ResourceContextEditRequest>");
        assertEquals(0, store.list().length);
    }

    @Test
    public void subContextsAreListedOnlyWhenAllowed() throws Exception {
        new File(store, "maps").mkdir();
        String fetchRoot = "<NamedResourceFetchRequest><ResourceID>/</ResourceID></NamedResourceFetchRequest>";
        String listRoot = "<ResourceContextFetchRequest><ResourceID>/</ResourceID></ResourceContextFetchRequest>";

        assertNotNull(post("NamedResourceFetchRequest", "yes", fetchRoot).getChild("ResourceContext").getChild("ResourceContext"));
        assertNotNull(post("ResourceContextFetchRequest", null, listRoot).getChild("ResourceContext").getChild("ResourceContext"));

        post("NamedResourceFetchRequest", null, fetchRoot);
        Element listing = post("ResourceContextFetchRequest", null, listRoot).getChild("ResourceContext");
        assertEquals(0, listing.getChildren().size());
    }

    @Test
    public void faultsAndRefusals() throws Exception {
        Element r = post("NamedResourceFetchRequest", null,
            "<NamedResourceFetchRequest><ResourceID>/nothing.xml</ResourceID></NamedResourceFetchRequest>");
        assertEquals("NamedResourceFaultResponse", r.getName());
        assertEquals("NamedResourceFetchFaultResponse", last.getHeaderField("MI_XMLProtocolResponse"));
        assertTrue(r.getChildText("FaultMessage").indexOf("/nothing.xml") >= 0);

        r = post("ResourceContextFetchRequest", null,
            "<ResourceContextFetchRequest><ResourceID>/../..</ResourceID></ResourceContextFetchRequest>");
        assertEquals("ResourceContextFaultResponse", r.getName());

        HttpURLConnection c = open("/namedresource", "MapImageRequest");
        c.getOutputStream().close();
        assertEquals(400, c.getResponseCode());

        final String missing = new File(store, "missing").getPath();
        try {
            new NamedResourceServlet().init(new ServletConfig() {
                public String getServletName() {
                    return "namedresource";
                }
                public ServletContext getServletContext() {
                    return null;
                }
                public String getInitParameter(String name) {
                    return missing;
                }
                public Enumeration getInitParameterNames() {
                    return null;
                }
            });
            fail();
        } catch (ServletException e) {
            assertTrue(e.getMessage().indexOf(missing) >= 0);
        }
    }

    @Test
    public void statusPageAndCapabilities() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/namedresource").openConnection();
        assertEquals(200, c.getResponseCode());
        String page = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.indexOf("Resources Directory") >= 0);
        assertTrue(page.indexOf(store.getPath()) >= 0);

        c = open("/namedresource", "ServerCapabilitiesRequest");
        c.getOutputStream().close();
        Element caps = (Element) new SAXBuilder().build(c.getInputStream()).getRootElement().getChildren().get(0);
        assertEquals("ServerCapabilitiesResponse", caps.getName());
        assertEquals("namedresource", caps.getAttributeValue("ServerName"));
        assertFalse(caps.getChildren("RequestType").isEmpty());
    }

    private HttpURLConnection open(String path, String requestType) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("MI_XMLProtocolRequest", requestType);
        c.setRequestProperty("MI_XMLProtocolVersion", "4.0.0");
        return c;
    }

    /**
     * POSTs the request in its envelope; returns the response element in the envelope.
     */
    private Element post(String requestType, String allowSubcontext, String request) throws Exception {
        last = open("/namedresource", requestType);
        if (allowSubcontext != null) {
            last.setRequestProperty("allow_fetch_subcontext", allowSubcontext);
        }
        OutputStream out = last.getOutputStream();
        out.write(("<RequestEnvelope>" + request + "</RequestEnvelope>").getBytes("UTF-8"));
        out.close();
        assertEquals(200, last.getResponseCode());
        InputStream in = last.getInputStream();
        Element envelope = new SAXBuilder().build(in).getRootElement();
        assertEquals("ResponseEnvelope", envelope.getName());
        return (Element) envelope.getChildren().get(0);
    }
}
