/*
 * Tests MJMRequestDispatcher in stand-alone mode, where getDispatcher("") answers requests itself
 * from the manager.xml on the class path. The dispatcher keeps its instance, encoding, outputter,
 * config file and response cache in static fields. resetDispatcher nulls each of these by
 * reflection before and after every test, so each test builds a fresh dispatcher. The first test
 * checks the answers to several requests. The second writes the config file twice from the same
 * responses and checks that each output still holds every expected part.
 */
package com.zalberio.mjm.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalberio.Fields;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The stand-alone dispatcher, answering from the manager.xml on the class path.
 */
public class MJMRequestDispatcherTest {

    /** Clears the dispatcher's JVM-wide state. */
    public static void resetDispatcher() throws Exception {
        // Each entry must match a static field name of MJMRequestDispatcher exactly.
        String[] names = { "instance", "encoding", "outputter", "configFile", "responseCache" };
        for (int i = 0; i < names.length; i++) {
            Fields.setStatic(MJMRequestDispatcher.class, names[i], null);
        }
    }

    /**
     * The reset runs before each test and after it, so no dispatcher state carries over from other
     * tests or leaks out to them.
     */
    @Before
    @After
    public void reset() throws Exception {
        resetDispatcher();
    }

    @Test
    public void standAloneAnswersFromManagerXml() throws Exception {
        MJMRequestDispatcher rd = MJMRequestDispatcher.getDispatcher("");
        assertTrue(rd.isStandAlone());

        // The list is compared in order, so manager.xml must name these four panels in this order.
        AllowedPanelsResponse panels = (AllowedPanelsResponse) rd.sendRequest(new AllowedPanelsRequest());
        assertEquals(Arrays.asList(new String[] {
            "com.zalberio.mjm.client.mapdefs.MapDefPanel",
            "com.zalberio.mjm.client.namedres.NamedResourcesPanel",
            "com.zalberio.mjm.client.connmgr.ConnectionsManagerPanel",
            "com.zalberio.mjm.client.appbuilder.AppBuilderPanel" }), panels.getPanels());

        // sent uncached, so answered from this machine
        ServerInfoResponse info = (ServerInfoResponse) rd.sendRequest(new ServerInfoRequest());
        // The expected version is read from the JVM running the test.
        assertEquals(System.getProperty("java.version"), info.getJREVersion());
        assertEquals("UTF-8", info.getPreferredEncoding());

        // the service of stand-alone mode renders locally
        FetchServiceResponse service = (FetchServiceResponse) rd.sendRequest(new FetchServiceRequest(1));
        // In stand-alone mode the fetched service carries no URL.
        assertEquals(null, service.getService().getURL());
    }

    @Test
    public void configFileIsWrittenTwice() throws Exception {
        MJMRequestDispatcher rd = MJMRequestDispatcher.getDispatcher("");
        MapPreferencesResponse prefs = (MapPreferencesResponse) rd.sendRequest(new MapPreferencesRequest());
        RecentMapsResponse maps = (RecentMapsResponse) rd.sendRequest(new RecentMapsRequest());
        UIPreferencesResponse ui = (UIPreferencesResponse) rd.sendRequest(new UIPreferencesRequest());
        // The second pass catches a write that uses up or changes state that the next write needs.
        for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            rd.getConfigFile().writeConfigFile(out, "UTF-8", prefs, maps, ui);
            String xml = out.toString("UTF-8");
            assertTrue(xml, xml.indexOf("mime_type=\"image/gif\"") > 0);
            assertTrue(xml, xml.indexOf("ConnectionsManagerPanel") > 0);
            assertTrue(xml, xml.indexOf("<ui-preferences") > 0);
        }
    }
}
