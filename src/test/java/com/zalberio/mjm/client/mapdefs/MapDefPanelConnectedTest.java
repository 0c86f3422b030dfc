/*
 * Runs the Map Definitions tab against a Jetty server that hosts the manager webapp, with a
 * wrapping handler that records the short type name of every request carrying a request-type
 * header. The tests reuse MapDefPanelTest's static helpers and its static panel and points fields.
 * openTab must therefore start the server and get a dispatcher that is not stand-alone before
 * showTab builds the tab over it. Each test starts from New with the record cleared, then drives
 * the dialogs. It checks both the map the panel shows and the request types the servlet received,
 * and post asks the servlet directly what it stored.
 */
package com.zalberio.mjm.client.mapdefs;

import static com.zalberio.mjm.client.mapdefs.MapDefPanelTest.addLayer;
import static com.zalberio.mjm.client.mapdefs.MapDefPanelTest.assertBounds;
import static com.zalberio.mjm.client.mapdefs.MapDefPanelTest.assertRecent;
import static com.zalberio.mjm.client.mapdefs.MapDefPanelTest.choose;
import static com.zalberio.mjm.client.mapdefs.MapDefPanelTest.layerBounds;
import static com.zalberio.mjm.client.mapdefs.MapDefPanelTest.mapj;
import static com.zalberio.mjm.client.mapdefs.MapDefPanelTest.perform;
import static com.zalberio.mjm.client.mapdefs.MapDefPanelTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalberio.HttpReply;
import com.zalberio.Jetty;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MJMRequestDispatcherTest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The Map Definitions tab connected to the manager servlet, served by Jetty from a
 * copy of src/main/webapp: the file chooser browses the server, Save and Open go
 * through the servlet's file requests, recent maps and preferences through its cache.
 */
public class MapDefPanelConnectedTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * Started once for the class and stopped in closeTab.
     */
    static Server server;
    /**
     * The servlet address that the dispatcher, the renderer check and post all use, built from the
     * running server's base address.
     */
    static String url;
    // the request types the servlet received
    static List requests = Collections.synchronizedList(new ArrayList());

    @BeforeClass
    public static void openTab() throws Exception
    {
        WebAppContext webapp = Jetty.webapp(tmp.newFolder("webapp"), null);
        HandlerWrapper recorder = new HandlerWrapper()
        {
            public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res)
                throws IOException, ServletException
            {
                // The header holds a fully qualified class name, and only the part after the last
                // dot is kept. For example, "com.zalberio.mjm.io.DirListRequest" is recorded as
                // "DirListRequest", and a name with no dot is kept whole because lastIndexOf
                // returns -1.
                String type = req.getHeader("request-type");
                if (type != null)
                    requests.add(type.substring(type.lastIndexOf('.') + 1));
                // The type is recorded before delegating, so a request is listed even when the
                // webapp fails while handling it.
                super.handle(target, base, req, res);
            }
        };
        recorder.setHandler(webapp);
        server = Jetty.start(recorder);
        url = Jetty.base(server) + "/maps/mjm";

        // The shared dispatcher is reset before one is requested with the server url, and the
        // assertion confirms it is connected before the tab is built over it.
        MJMRequestDispatcherTest.resetDispatcher();
        assertFalse(MJMRequestDispatcher.getDispatcher(url).isStandAlone());
        // MapDefPanelTest's own class setup does not run for this class, so the points file that
        // addLayer is given is written here into its static field.
        MapDefPanelTest.points = write(tmp.newFile("points.txt"), "1,2\n3,4\n5,8\n");
        MapDefPanelTest.showTab();
        // the map chooser's file tab lists the server's files
        assertTrue(requests.toString(), requests.containsAll(Arrays.asList(new String[] {
            "RootDrivesRequest", "DirListRequest", "MapPreferencesRequest", "RecentMapsRequest"})));
    }

    @AfterClass
    public static void closeTab() throws Exception
    {
        // The tab is disposed before the dispatcher is reset and the server stopped, so nothing is
        // left pointing at a stopped server.
        MapDefPanelTest.closeTab();
        MJMRequestDispatcherTest.resetDispatcher();
        server.stop();
    }

    @Before
    public void newMap() throws Exception
    {
        // New runs before the record is cleared, so the requests it makes are not counted by the
        // test that follows.
        perform("New");
        requests.clear();
    }

    @Test
    public void saveOpenAndRecentMapsGoThroughTheServlet() throws Exception
    {
        File mdf = new File(tmp.newFolder("maps"), "world.mdf");
        addLayer(MapDefPanelTest.points);
        perform("Save...", choose(mdf));
        assertTrue(mdf.exists());
        assertFalse(MapDefPanelTest.panel.hasUnsavedChanges());
        // containsAll checks only that these types arrived, not their order or whether other
        // requests came too.
        assertTrue(requests.toString(), requests.containsAll(Arrays.asList(new String[] {
            "TABIsRasterRequest", "IsDirRequest", "FileExistsRequest", "SaveFileRequest", "RecentMapsRequest"})));

        perform("New");
        // assertListed opens the chooser, which sends its own directory requests, so the record is
        // cleared afterwards to isolate the Open.
        MapDefPanelTest.assertListed(mdf);
        requests.clear();
        perform("Open...", choose(mdf));
        assertTrue(requests.toString(), requests.contains("LoadFileRequest"));
        assertEquals(1, mapj().getLayers().size());
        assertEquals("points", mapj().getLayers().get(0).getName());
        assertBounds(layerBounds(), mapj().getBounds());

        assertRecent(0, mdf);
        // A position greater than zero means the saved map's folder path appears inside the
        // servlet's recent maps reply.
        assertTrue(post("RecentMapsRequest", "<data/>").indexOf(mdf.getParent()) > 0);
    }

    @Test
    public void aRasterTableSwitchesTheMapToRemoteRendering() throws Exception
    {
        // A .tab file whose definition declares a RASTER type.
        addLayer(write(tmp.newFile("image.tab"), "!table\nDefinition Table\n  Type \"RASTER\"\n"));
        assertTrue(requests.toString(), requests.contains("TABIsRasterRequest"));
        // The renderer url is the servlet url with its trailing "mjm" replaced, so ".../maps/mjm"
        // becomes ".../maps/mapxtreme".
        assertEquals(url.replaceAll("mjm$", "mapxtreme"), MapDefPanelTest.panel.m_vMapJ.getRendererParams().getURL());
        // The preferences the servlet stores now mark rendering as remote.
        assertTrue(post("MapPreferencesRequest", "<data><preferences/></data>").indexOf("is_remote=\"true\"") > 0);
    }

    /**
     * @return the body of the servlet's answer to a cached (mode 1) request
     */
    static String post(String type, String body) throws Exception
    {
        // The type is sent fully qualified, as the client sends it, and element 2 of
        // HttpReply.post's result is taken as the body.
        return HttpReply.post(url, new String[] {"request-type", "com.zalberio.mjm.io." + type,
            "request-version", "100", "request-caching", "1"}, body, "response-type")[2];
    }
}
