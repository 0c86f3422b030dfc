/*
 * Each test gets a fresh empty store folder and its own Jetty server running NamedResourceServlet
 * at /namedresource on that folder. post wraps a request in RequestEnvelope, sends the type,
 * version and subcontext headers, and requires status 200. It then records the response-type
 * header in lastType and returns the first element inside the ResponseEnvelope parsed with JDOM.
 * The tests check files on disk after context and resource edits, and fetch and listing replies.
 * They also cover the subcontext flag, fault replies, refusal of unknown types, init failure on a
 * missing directory, the status page and capabilities.
 */
package com.zalberio.jndi.namedres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalberio.HttpReply;
import com.zalberio.Jetty;

import java.io.File;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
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
    /**
     * The response-type header of the latest post; the fault test shows it can differ from the
     * returned element's name.
     */
    private String lastType;

    @Before
    public void setUp() throws Exception {
        // The store folder sits inside the per-test temporary root, which the rule deletes
        // afterwards.
        store = tmp.newFolder("resources");
        server = Jetty.namedResources(store);
        url = Jetty.base(server);
    }

    @After
    public void tearDown() throws Exception {
        // Stopped after each test, since setUp starts a new server on a new port every time.
        server.stop();
    }

    @Test
    public void eachRequestTypeEditsAndFetchesTheStore() throws Exception {
        Element r = post("ResourceContextEditRequest", null,
            "<ResourceContextEditRequest Action='create'><ResourceID>/layers</ResourceID></ResourceContextEditRequest>");
        assertEquals("ResourceContextEditResponse", r.getName());
        assertEquals("ResourceContextEditResponse", lastType);
        // Creating context /layers is expected to make a layers directory in the store.
        assertTrue(new File(store, "layers").isDirectory());

        r = post("NamedResourceEditRequest", null, "<NamedResourceEditRequest Action='store'><ResourceID>/layers/cities.xml</ResourceID>"
            + "<Resource><MapDefinitionLayer Name='cities'/></Resource></NamedResourceEditRequest>");
        assertEquals("NamedResourceEditResponse", r.getName());
        assertTrue(new File(store, "layers/cities.xml").isFile());

        r = post("NamedResourceFetchRequest", null,
            "<NamedResourceFetchRequest><ResourceID>/layers/cities.xml</ResourceID></NamedResourceFetchRequest>");
        assertEquals("NamedResourceFetchResponse", lastType);
        // A fetch returns the stored XML unchanged under a Resource element.
        assertEquals("cities", r.getChild("Resource").getChild("MapDefinitionLayer").getAttributeValue("Name"));

        r = post("ResourceContextFetchRequest", null,
            "<ResourceContextFetchRequest><ResourceID>/layers</ResourceID></ResourceContextFetchRequest>");
        assertEquals("ResourceContextFetchResponse", lastType);
        Element listed = r.getChild("ResourceContext").getChild("NamedResource");
        assertEquals("cities.xml", listed.getAttributeValue("Name"));
        // The listing names each resource by file name and gives the root element of its content
        // as Type.
        assertEquals("MapDefinitionLayer", listed.getAttributeValue("Type"));

        post("NamedResourceEditRequest", null,
            "<NamedResourceEditRequest Action='delete'><ResourceID>/layers/cities.xml</ResourceID></NamedResourceEditRequest>");
        post("ResourceContextEditRequest", null,
            "<ResourceContextEditRequest Action='remove'><ResourceID>/layers</ResourceID></ResourceContextEditRequest>");
        // After the delete and the remove, nothing is left in the store.
        assertEquals(0, store.list().length);
    }

    @Test
    public void subContextsAreListedOnlyWhenAllowed() throws Exception {
        // Made straight on disk, so the subcontext exists without any edit request.
        new File(store, "maps").mkdir();
        String fetchRoot = "<NamedResourceFetchRequest><ResourceID>/</ResourceID></NamedResourceFetchRequest>";
        String listRoot = "<ResourceContextFetchRequest><ResourceID>/</ResourceID></ResourceContextFetchRequest>";

        // With allow_fetch_subcontext set to yes, fetching the root lists maps as a nested
        // ResourceContext.
        assertNotNull(post("NamedResourceFetchRequest", "yes", fetchRoot).getChild("ResourceContext").getChild("ResourceContext"));
        // the flag is the fetch request's own: the next request does not take it over
        Element listing = post("ResourceContextFetchRequest", null, listRoot).getChild("ResourceContext");
        assertEquals(0, listing.getChildren().size());
        // Without the flag, a root fetch lists no subcontexts either.
        assertEquals(0, post("NamedResourceFetchRequest", null, fetchRoot).getChild("ResourceContext").getChildren().size());
    }

    @Test
    public void faultsAndRefusals() throws Exception {
        Element r = post("NamedResourceFetchRequest", null,
            "<NamedResourceFetchRequest><ResourceID>/nothing.xml</ResourceID></NamedResourceFetchRequest>");
        // A missing resource is answered with a fault at status 200; the element is
        // NamedResourceFaultResponse while the header says NamedResourceFetchFaultResponse.
        assertEquals("NamedResourceFaultResponse", r.getName());
        assertEquals("NamedResourceFetchFaultResponse", lastType);
        assertTrue(r.getChildText("FaultMessage").indexOf("/nothing.xml") >= 0);

        // An unsupported request type is refused with HTTP 400; send is used because post would
        // require 200.
        assertEquals("400", send("MapImageRequest", null, "")[0]);

        // The config returns this nonexistent path for every init parameter, and init must throw a
        // ServletException that names it.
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
        // A plain GET returns a status page that names the store directory.
        String[] page = HttpReply.read((HttpURLConnection) new URL(url + "/namedresource").openConnection(), "Content-Type");
        assertEquals("200", page[0]);
        assertTrue(page[2].indexOf("Resources Directory") >= 0);
        assertTrue(page[2].indexOf(store.getPath()) >= 0);

        Element caps = post("ServerCapabilitiesRequest", null, "");
        assertEquals("ServerCapabilitiesResponse", caps.getName());
        // The server name matches the servlet name given by Jetty.namedResources.
        assertEquals("namedresource", caps.getAttributeValue("ServerName"));
        assertFalse(caps.getChildren("RequestType").isEmpty());
    }

    /** status, response-type header, body */
    private String[] send(String requestType, String allowSubcontext, String body) throws Exception {
        // A null allowSubcontext leaves that header out, since HttpReply skips pairs whose value
        // is null.
        return HttpReply.post(url + "/namedresource", new String[] {"MI_XMLProtocolRequest", requestType,
            "MI_XMLProtocolVersion", "4.0.0", "allow_fetch_subcontext", allowSubcontext}, body, "MI_XMLProtocolResponse");
    }

    /**
     * POSTs the request in its envelope; returns the response element in the envelope.
     */
    private Element post(String requestType, String allowSubcontext, String request) throws Exception {
        String[] r = send(requestType, allowSubcontext, "<RequestEnvelope>" + request + "</RequestEnvelope>");
        // The body is the failure message, so a wrong status shows the server's own reply.
        assertEquals(r[2], "200", r[0]);
        lastType = r[1];
        Element envelope = new SAXBuilder().build(new StringReader(r[2])).getRootElement();
        assertEquals("ResponseEnvelope", envelope.getName());
        // Only the first element in the envelope is returned; later ones are ignored.
        return (Element) envelope.getChildren().get(0);
    }
}
