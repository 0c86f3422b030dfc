/*
 * Drives the named resource explorer against one store directory, reached either as a local path
 * or through a servlet started on that directory, and checks the store after each step. The helper
 * points the shared properties manager at the given URL and then uses three separate panels. One
 * adds a context, another fills it with two XML resources, and a third filters the listing and
 * picks a resource by double click. Finally the resources and then the context are removed.
 */
package com.zalberio.jndi.namedres.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zalberio.Jetty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JList;

import org.eclipse.jetty.server.Server;
import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The explorer on a store directory, stand-alone and through the named resource servlet
 * (run under Xvfb).
 */
public class NamedResourcesExplorerPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void editsTheStoreStandAlone() throws Exception {
        // Each test gets its own fresh folder from the rule, so the two runs never share
        // resources.
        File store = tmp.newFolder("resources");
        explore(store.getPath(), store);
    }

    @Test
    public void editsTheStoreThroughTheServlet() throws Exception {
        File store = tmp.newFolder("resources");
        Server server = Jetty.namedResources(store);
        try {
            explore(Jetty.base(server) + "/namedresource", store);
        } finally {
            // Stopped in finally so a failed assertion still shuts the server down.
            server.stop();
        }
    }

    private void explore(String url, File store) throws Exception {
        // The manager is reached through a static accessor, so this URL stays set for every panel
        // created below.
        NamedResourcesPropertiesManager.getManager().setURL(url);
        NamedResourcesExplorerPanel root = new NamedResourcesExplorerPanel(new DefaultResourcesPanel(), true, false, true);
        root.addContext("maps");
        NamedResourcesExplorerPanel panel = new NamedResourcesExplorerPanel(new DefaultResourcesPanel(), true, false, true);
        panel.openContext("maps");
        // The two resources differ only in their root element name, which is what the type filter
        // below tests.
        panel.addResource("world.xml", new Element("MapDefinition"));
        panel.addResource("roads.xml", new Element("MapDefinitionLayer"));

        // listed again by a new explorer, which hands its caller the context and name
        DefaultResourcesPanel resources = new DefaultResourcesPanel();
        final NamedResourcesExplorerPanel chooser = new NamedResourcesExplorerPanel(resources, false, true, true);
        // Only world.xml has a MapDefinition root, so roads.xml, whose root is MapDefinitionLayer,
        // is left out of the listing.
        chooser.setFilter(new ResourceTypeFilter("MapDefinition"));
        assertEquals("[maps]", chooser.m_contextModel.toString());
        chooser.openContext("maps");
        assertEquals("[world.xml]", resources.m_model.toString());
        final ActionEvent[] fired = new ActionEvent[1];
        chooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fired[0] = e;
            }
        });
        JList list = resources.getList();
        list.setSelectedIndex(0);
        // A click event at (5,5), inside the first row, with a click count of 2 stands for a
        // double click on the selected entry.
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        assertSame(chooser, fired[0].getSource());
        assertEquals("approve", fired[0].getActionCommand());
        // The chosen context and the name field together look the stored element back up.
        assertEquals("MapDefinition", ((Element) chooser.getSelectedContext().lookup(chooser.getNameText())).getName());

        // a context is removed only once empty
        root.removeContext("maps");
        assertEquals("[maps]", root.m_contextModel.toString());
        panel.removeResource("world.xml");
        panel.removeResource("roads.xml");
        root.removeContext("maps");
        assertEquals(0, root.m_contextModel.size());
        // The store directory holds no entries once the context is gone.
        assertEquals(0, store.list().length);
    }
}
