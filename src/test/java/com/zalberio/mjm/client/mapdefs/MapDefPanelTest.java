/*
 * Drives the Map Definitions tab in a real JFrame with a stand-alone dispatcher, running each tool
 * bar button's Action on the event dispatch thread and answering the dialog it opens with a
 * DialogDriver. The frame, panel and sample points file are static, shared by every test and also
 * reused by MapDefPanelConnectedTest, so each test begins with New to empty the map. Helpers wrap
 * the common steps. perform runs an action and then calls a driver's check. layerControl and
 * addLayer go through the Layer Control dialog and the Add Layer wizard, choose and named pick a
 * target in the map chooser, and onEdt carries failures from the Swing thread back to the test
 * thread.
 */
package com.zalberio.mjm.client.mapdefs;

import static com.zalberio.DialogDriver.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalberio.DialogDriver;
import com.zalberio.Fields;
import com.zalberio.beans.addlayer.AddLayerWizard;
import com.zalberio.beans.vmapj.MapDefParams;
import com.zalberio.jndi.namedres.NamedResourceContext;
import com.zalberio.jndi.namedres.explorer.NamedResourcesExplorerPanel;
import com.zalberio.jndi.namedres.explorer.NamedResourcesPropertiesManager;
import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mapj.DataLayer;
import com.zalberio.mapj.MapJ;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MJMRequestDispatcherTest;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.util.DoubleRect;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The Map Definitions tab, stand-alone, driven through its tool bar actions and
 * the dialogs they open.
 */
public class MapDefPanelTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    // a dialog no driver answers fails its test instead of blocking the run
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * Set by showTab and shared by every test in this class and in MapDefPanelConnectedTest.
     */
    static JFrame frame;
    static MapDefPanel panel;
    /**
     * Three comma-separated points, from (1,2) to (5,8), that every test loads as its single
     * layer.
     */
    static File points;

    @BeforeClass
    public static void openTab() throws Exception
    {
        // one stand-alone dispatcher, made before RecentMapsManager is loaded
        MJMRequestDispatcherTest.resetDispatcher();
        assertNotNull(MJMRequestDispatcher.getDispatcher(""));
        // Sets RecentMapsManager's static maps field to null through reflection, so recent map
        // state held by the class from earlier use does not carry into assertRecent's index
        // checks.
        Fields.setStatic(RecentMapsManager.class, "maps", null);

        points = write(tmp.newFile("points.txt"), "1,2\n3,4\n5,8\n");
        showTab();
    }

    /**
     * Builds the tab in a frame, as the client does, over the dispatcher made before.
     */
    static void showTab() throws Exception
    {
        // Everything is built on the event dispatch thread, as Swing requires, and onEdt returns
        // only once it is done.
        onEdt(new Runnable()
        {
            public void run()
            {
                frame = new JFrame();
                panel = new MapDefPanel();
                frame.getContentPane().add(panel);
                frame.setSize(700, 500);
                frame.setVisible(true);
                // The panel is finished after the frame is visible and before the final validate,
                // in the order the client uses.
                panel.finishInitializing();
                frame.validate();
            }
        });
    }

    @AfterClass
    public static void closeTab() throws Exception
    {
        onEdt(new Runnable()
        {
            public void run()
            {
                // frame is null if openTab failed before showTab ran, in which case there is
                // nothing to dispose.
                if (frame != null)
                    frame.dispose();
            }
        });
    }

    @Before
    public void newMap() throws Exception
    {
        // The shared panel keeps the previous test's map, so New empties it first.
        perform("New");
    }

    @Test
    public void tabOpensWithMapToolBarPopupAndStatusBar() throws Exception
    {
        // The map view must sit directly in the panel.
        assertEquals(panel, panel.m_vMapJ.getParent());
        JToolBar tb = (JToolBar) DialogDriver.find(panel, "toolbar");
        String[] names = {"New", "Open...", "Save...", "Save As...", "Print...", "zoom In", "Pan",
            "Map Options...", "Preferences...", "View Entire Layer...", "Layer Control", "About..."};
        for (int i = 0; i < names.length; i++)
            assertNotNull(names[i], DialogDriver.find(tb, names[i]));
        // Only the popup's size is checked here, not the names of its items.
        assertTrue(panel.m_popup.getComponentCount() > 10);
        assertNotNull(DialogDriver.find(panel, CoordinatePanel.class));
        assertFalse(panel.hasUnsavedChanges());
        // With no layer loaded Map Options is disabled; the next test shows it becomes enabled
        // after a layer is added.
        assertFalse(action("Map Options...").isEnabled());
    }

    @Test
    public void layerControlAddsAndRemovesLayerAndNewClearsTheMap() throws Exception
    {
        addLayer(points);
        assertEquals(1, mapj().getLayers().size());
        assertEquals("points", mapj().getLayers().get(0).getName());
        assertBounds(layerBounds(), mapj().getBounds());
        assertTrue(panel.hasUnsavedChanges());
        assertTrue(action("Map Options...").isEnabled());
        assertTrue(statusText().length() > 0);

        // Removing the one layer leaves the map empty, and the panel then reports no unsaved
        // changes.
        layerControl(new DialogDriver.Answer()
        {
            public void answer(JDialog lc) throws Exception
            {
                ((JList) DialogDriver.find(lc, JList.class)).setSelectedIndex(0);
                button(lc, "Remove").doClick();
            }
        });
        assertEquals(0, mapj().getLayers().size());
        assertFalse(panel.hasUnsavedChanges());

        addLayer(points);
        perform("New");
        assertEquals(0, mapj().getLayers().size());
        // New also clears the coordinate label.
        assertEquals("", statusText());
    }

    @Test
    public void zoomPanAndViewEntireLayerMoveTheViewAndTheStatusBar() throws Exception
    {
        addLayer(points);
        String status = statusText();
        int w = panel.m_vMapJ.getWidth();
        int h = panel.m_vMapJ.getHeight();

        double zoom = mapj().getZoom();
        perform("zoom In");
        // With the zoom-in tool, a click at the centre halves the zoom, so 10 becomes 5; zoom-out
        // below doubles it back.
        mouse(MouseEvent.MOUSE_CLICKED, w / 2, h / 2);
        assertEquals(zoom / 2, mapj().getZoom(), 1e-9);

        perform("zoom Out");
        mouse(MouseEvent.MOUSE_CLICKED, w / 2, h / 2);
        assertEquals(zoom, mapj().getZoom(), 1e-9);

        double x = mapj().getCenter().x;
        perform("Pan");
        mouse(MouseEvent.MOUSE_PRESSED, w / 2, h / 2);
        mouse(MouseEvent.MOUSE_RELEASED, w / 4, h / 2);
        // The assertion treats zoom as the map width shown across w pixels. Dragging from w/2 to
        // w/4 shifts the view by w/4 pixels, which is zoom/4 map units, so with zoom 8 and centre
        // x 3 the centre becomes 5. The tolerance is zoom/100.
        assertEquals(x + zoom / 4, mapj().getCenter().x, zoom / 100);
        assertFalse(status.equals(statusText()));

        perform("View Entire Layer...");
        assertBounds(layerBounds(), mapj().getBounds());
        // View Entire Layer restores both the layer's bounds and the status text seen just after
        // the layer was added.
        assertEquals(status, statusText());
    }

    @Test
    public void saveSaveAsOpenAndRecentMapsWriteAndReadTheMap() throws Exception
    {
        final File mdf = new File(tmp.getRoot(), "world.mdf");
        final File gst = new File(tmp.getRoot(), "world.gst");
        addLayer(points);

        // closing with unsaved changes saves through Save, which asks for a name first
        DialogDriver save = choose(mdf);
        // The chooser driver is made before the call that opens the dialog and is checked after it
        // returns; true means the save went through.
        onEdt(new Runnable()
        {
            public void run()
            {
                assertTrue(panel.processUnsavedChanges());
            }
        });
        save.check();
        assertTrue(mdf.exists());
        assertFalse(panel.hasUnsavedChanges());
        assertRecent(0, mdf);

        // Save As moves the new .gst file to the head of the recent list, pushing world.mdf to
        // index 1.
        perform("Save As...", choose(gst));
        assertTrue(gst.exists());
        assertRecent(0, gst);

        // Each saved format must reopen as the same single layer with the same bounds.
        File[] maps = {mdf, gst};
        for (int i = 0; i < maps.length; i++)
        {
            perform("New");
            perform("Open...", choose(maps[i]));
            assertEquals(1, mapj().getLayers().size());
            assertEquals("points", mapj().getLayers().get(0).getName());
            assertBounds(layerBounds(), mapj().getBounds());
        }

        // Recent Maps lists both and reopens the older one
        perform("New");
        perform("Open...", new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog d) throws Exception
            {
                RecentMapsPanel recent = (RecentMapsPanel) DialogDriver.find(d, RecentMapsPanel.class);
                ((JTabbedPane) DialogDriver.find(d, JTabbedPane.class)).setSelectedComponent(recent);
                JTable table = (JTable) DialogDriver.find(recent, "Recent Maps:");
                assertEquals(2, table.getRowCount());
                // Row 1 is the older entry, world.mdf, because world.gst is at row 0; loading it
                // moves it back to the head.
                table.setRowSelectionInterval(1, 1);
                button(recent, "Load").doClick();
            }
        }));
        assertEquals(1, mapj().getLayers().size());
        assertRecent(0, mdf);
    }

    @Test
    public void closingWithUnsavedChangesWhoseSaveIsCancelledOrFailsKeepsThem() throws Exception
    {
        addLayer(points);
        // Cancelling the chooser makes processUnsavedChanges return false and keeps the changes.
        assertSaveOnCloseFails(new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog d) throws Exception
            {
                ((JFileChooser) DialogDriver.find(d, JFileChooser.class)).cancelSelection();
            }
        }));

        // a folder that isn't there: the write fails and says so
        DialogDriver[] error = new DialogDriver[1];
        // choose fills error[0] from inside its answer, so it is only checked after the save
        // attempt has run.
        assertSaveOnCloseFails(choose(new File(tmp.getRoot(), "missing/world.mdf"), error));
        error[0].check();
    }

    /**
     * Shared by the cancel and write-failure cases: closing must report false and leave the map
     * marked as changed.
     */
    static void assertSaveOnCloseFails(DialogDriver save) throws Exception
    {
        onEdt(new Runnable()
        {
            public void run()
            {
                assertFalse(panel.processUnsavedChanges());
            }
        });
        save.check();
        assertTrue(panel.hasUnsavedChanges());
    }

    @Test
    public void openListsTheFilesOfTheFolderAsTheyAreNow() throws Exception
    {
        File dir = tmp.newFolder("listed");
        // write returns the file, so it is written before the chooser is opened on its folder.
        assertListed(write(new File(dir, "m1.mdf"), "m1"));
        // shown again in the same folder, the chooser lists a file written since
        assertListed(write(new File(dir, "m2.mdf"), "m2"));
    }

    @Test
    public void savingOverAnExistingMapAsksAndCancellingKeepsTheFile() throws Exception
    {
        final File old = write(tmp.newFile("old.mdf"), "old");
        addLayer(points);
        perform("Save As...", new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog d) throws Exception
            {
                JFileChooser fc = (JFileChooser) DialogDriver.find(d, JFileChooser.class);
                // Made before approveSelection, so it is ready to answer the overwrite question;
                // NO_OPTION declines it.
                DialogDriver replace = new DialogDriver(new DialogDriver.Answer()
                {
                    public void answer(JDialog c) throws Exception
                    {
                        ((JOptionPane) DialogDriver.find(c, JOptionPane.class))
                            .setValue(new Integer(JOptionPane.NO_OPTION));
                    }
                });
                fc.setSelectedFile(old);
                fc.approveSelection();
                replace.check();
                // After declining, the chooser must still be open so another name can be picked;
                // it is then cancelled.
                assertTrue(d.isShowing());
                fc.cancelSelection();
            }
        }));
        // The existing file still holds exactly the text it was created with.
        assertEquals("old", new String(Files.readAllBytes(old.toPath()), "UTF-8"));
        assertTrue(panel.hasUnsavedChanges());
    }

    @Test
    public void openingAMissingOrBrokenFileLeavesTheMapAsItWas() throws Exception
    {
        addLayer(points);
        // Failed opens must not add to the recent maps list.
        int recent = RecentMapsManager.getMaps().size();
        // One path that does not exist and one file whose content is not a map definition.
        File[] bad = {new File(tmp.getRoot(), "missing.mdf"), write(tmp.newFile("broken.mdf"), "not a map")};
        for (int i = 0; i < bad.length; i++)
        {
            DialogDriver[] error = new DialogDriver[1];
            perform("Open...", choose(bad[i], error));
            error[0].check();
            // After each failure the earlier single-layer map, its bounds and the recent count all
            // stay unchanged.
            assertEquals(1, mapj().getLayers().size());
            assertBounds(layerBounds(), mapj().getBounds());
            assertEquals(recent, RecentMapsManager.getMaps().size());
        }
    }

    @Test
    public void mapOptionsAndPreferencesChangeAndKeepTheirSettings() throws Exception
    {
        addLayer(points);
        perform("Map Options...", new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog d) throws Exception
            {
                final MapOptionsDialog o = (MapOptionsDialog) d;
                o.zoomField.setText("2");
                o.unitsField.setText("mi");
                // a value that isn't a number is reported and the dialog stays open
                o.centerXField.setText("x");
                DialogDriver error = new DialogDriver(new DialogDriver.Answer()
                {
                    public void answer(JDialog e) throws Exception
                    {
                        e.setVisible(false);
                    }
                });
                // The first OK hits the non-numeric centre; the error driver hides the message and
                // the options dialog must stay showing.
                o.buttonsPanel.getOKButton().doClick();
                error.check();
                assertTrue(o.isShowing());
                o.centerXField.setText("3");
                // With a numeric centre the second OK applies zoom 2 and units "mi".
                o.buttonsPanel.getOKButton().doClick();
            }
        }));
        assertEquals(2.0, mapj().getZoom(), 1e-9);
        assertEquals("mi", mapj().getDistanceUnits());
        perform("Map Options...", new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog d) throws Exception
            {
                MapOptionsDialog o = (MapOptionsDialog) d;
                // The dialog shows the stored zoom as the double 2.0, and Cancel below discards
                // the 7.
                assertEquals("2.0", o.zoomField.getText());
                o.zoomField.setText("7");
                o.buttonsPanel.getCancelButton().doClick();
            }
        }));
        assertEquals(2.0, mapj().getZoom(), 1e-9);

        // Preferences: the default directory is picked in the remote file chooser
        final String dir = tmp.getRoot().getPath();
        perform("Preferences...", new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog d) throws Exception
            {
                final MJMMapPreferences p = (MJMMapPreferences) d;
                // Made before the Browse click so it can answer the remote chooser, which is found
                // by its component names FileName and Approve.
                DialogDriver browse = new DialogDriver(new DialogDriver.Answer()
                {
                    public void answer(JDialog b) throws Exception
                    {
                        ((JTextField) DialogDriver.find(b, "FileName")).setText(dir);
                        ((AbstractButton) DialogDriver.find(b, "Approve")).doClick();
                    }
                });
                p.m_browseButton.doClick();
                browse.check();
                p.m_cb.setSelectedItem("image/png");
                p.m_buttonsPanel.getOKButton().doClick();
            }
        }));
        // The dispatcher is asked directly for the stored preferences, confirming that the mime
        // type and directory were saved and not just shown.
        MapPreferencesResponse prefs = (MapPreferencesResponse) MJMRequestDispatcher.getDispatcher()
            .sendRequest(new MapPreferencesRequest());
        assertEquals("image/png", prefs.getMime());
        assertEquals(dir, prefs.getDirectory());
        assertEquals("image/png", panel.m_vMapJ.getRendererParams().getMime());
    }

    @Test
    public void namedResourcesHoldTheMapAndTheSavedLayer() throws Exception
    {
        File store = tmp.newFolder("resources");
        // Named resources are pointed at an empty temporary store for this test; the finally block
        // restores the previous url even if an assertion fails.
        NamedResourcesPropertiesManager manager = NamedResourcesPropertiesManager.getManager();
        String url = manager.getURL();
        manager.setURL(store.getPath());
        try
        {
            addLayer(points);
            // The same named driver serves both Save As and Open, pressing Save or Load, whichever
            // the explorer shows.
            perform("Save As...", named("world"));
            perform("New");
            perform("Open...", named("world"));
            assertEquals(1, mapj().getLayers().size());
            assertEquals("points", mapj().getLayers().get(0).getName());
            assertBounds(layerBounds(), mapj().getBounds());

            layerControl(new DialogDriver.Answer()
            {
                public void answer(JDialog lc) throws Exception
                {
                    ((JList) DialogDriver.find(lc, JList.class)).setSelectedIndex(0);
                    // Made before the layer dialog's Save... click so it answers the explorer that
                    // click opens.
                    DialogDriver save = named("saved-points");
                    button(lc, "Save...").doClick();
                    save.check();
                }
            });
            // The layer is stored as a JDOM element whose Name attribute is the layer's name.
            Element layer = (Element) new NamedResourceContext(store.getPath(), "/").lookup("saved-points");
            assertEquals("points", layer.getAttributeValue("Name"));
        }
        finally
        {
            manager.setURL(url);
        }
    }

    @Test
    public void aboutOpens() throws Exception
    {
        perform("About...", new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog d) throws Exception
            {
                // Only the dialog's type is checked, and hiding it lets perform return.
                assertTrue(d instanceof AboutMJM);
                d.setVisible(false);
            }
        }));
    }

    // --- helpers ---

    static MapJ mapj()
    {
        return panel.m_vMapJ.getMapJ();
    }

    static String statusText()
    {
        // The status text is the coordinate panel's label, found anywhere under the panel.
        return ((CoordinatePanel) DialogDriver.find(panel, CoordinatePanel.class)).coordinateLabel.getText();
    }

    static Action action(String name)
    {
        // The tool bar button is found by name and its Action is returned, so actions can be run
        // without clicking.
        return ((AbstractButton) DialogDriver.find(panel, name)).getAction();
    }

    static void perform(String name) throws Exception
    {
        final Action a = action(name);
        onEdt(new Runnable()
        {
            public void run()
            {
                // The event's source is the panel and its command is null. If the action shows a
                // modal dialog, invokeAndWait returns only after that dialog closes, which is why
                // drivers are made before perform is called.
                a.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, null));
            }
        });
    }

    /**
     * Performs the action, which opens a dialog the driver answers.
     */
    static void perform(String name, DialogDriver driver) throws Exception
    {
        perform(name);
        // check runs after the action, and with it any dialog it opened, has finished on the event
        // dispatch thread.
        driver.check();
    }

    /**
     * @return a driver that picks the file in the map chooser's file system tab
     */
    static DialogDriver choose(File file)
    {
        return choose(file, null);
    }

    /**
     * @return a driver that picks the file; error[0] then answers the error message
     *         that the load or save shows
     */
    static DialogDriver choose(final File file, final DialogDriver[] error)
    {
        return new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog d) throws Exception
            {
                // Both Open and Save must show the map chooser dialog.
                assertTrue(d instanceof MJMMapChooser);
                // The error driver is made before approving, so it exists before the load or save
                // can show its message.
                if (error != null)
                    error[0] = new DialogDriver(new DialogDriver.Answer()
                    {
                        public void answer(JDialog e) throws Exception
                        {
                            assertNotNull(DialogDriver.find(e, JOptionPane.class));
                            e.setVisible(false);
                        }
                    });
                JFileChooser fc = (JFileChooser) DialogDriver.find(d, JFileChooser.class);
                // Selecting and approving in the file chooser stands in for a user typing the path
                // and pressing the approve button.
                fc.setSelectedFile(file);
                fc.approveSelection();
            }
        });
    }

    /**
     * Opens the map chooser in the file's folder and waits for its file tab to list
     * the file, then cancels it.
     */
    static void assertListed(final File file) throws Exception
    {
        final boolean[] listed = new boolean[1];
        perform("Open...", new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog d) throws Exception
            {
                final JFileChooser fc = (JFileChooser) DialogDriver.find(d, JFileChooser.class);
                // Switching to the file's folder starts a listing that may fill the list model
                // later, so it is polled below rather than read once.
                fc.setCurrentDirectory(file.getParentFile());
                final ListModel files = ((JList) DialogDriver.find(fc, JList.class)).getModel();
                final long deadline = System.currentTimeMillis() + 5000;
                // The Swing timer fires on the event dispatch thread every 50 ms. It stops once
                // the file appears or 5000 ms have passed, then cancels the chooser so perform can
                // return.
                new Timer(50, new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        for (int i = 0; i < files.getSize(); i++)
                            listed[0] |= file.getName().equals(((File) files.getElementAt(i)).getName());
                        if (listed[0] || System.currentTimeMillis() > deadline)
                        {
                            ((Timer) e.getSource()).stop();
                            fc.cancelSelection();
                        }
                    }
                }).start();
            }
        }));
        // Read only after the dialog has closed; false means the deadline passed without the file
        // appearing.
        assertTrue(file + " not listed", listed[0]);
    }

    /**
     * @return a driver that enters the name in the named resources explorer and approves it
     */
    static DialogDriver named(final String name)
    {
        return new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog d) throws Exception
            {
                NamedResourcesExplorerPanel explorer =
                    (NamedResourcesExplorerPanel) DialogDriver.find(d, NamedResourcesExplorerPanel.class);
                JTabbedPane tabs = (JTabbedPane) DialogDriver.find(d, JTabbedPane.class);
                // A dialog without tabs shows the explorer alone, so find returns null and no tab
                // is selected.
                if (tabs != null)
                    tabs.setSelectedComponent(explorer);
                // the name field is the explorer's last text field
                List fields = new ArrayList();
                collect(explorer, JTextField.class, fields);
                ((JTextField) fields.get(fields.size() - 1)).setText(name);
                AbstractButton approve = button(explorer, "Save");
                (approve != null ? approve : button(explorer, "Load")).doClick();
            }
        });
    }

    /**
     * Walks the tree depth first in child order, adding matches at every depth, so the last
     * element is the last matching field in that order.
     */
    static void collect(Container c, Class type, List found)
    {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (type.isInstance(children[i]))
                found.add(children[i]);
            if (children[i] instanceof Container)
                collect((Container) children[i], type, found);
        }
    }

    static void layerControl(DialogDriver.Answer answer) throws Exception
    {
        final DialogDriver.Answer inner = answer;
        perform("Layer Control", new DialogDriver(new DialogDriver.Answer()
        {
            public void answer(JDialog lc) throws Exception
            {
                try
                {
                    inner.answer(lc);
                }
                finally
                {
                    // Close runs even if the inner answer throws, so a failed check still closes
                    // the dialog and lets perform return.
                    button(lc, "Close").doClick();
                }
            }
        }));
    }

    static void addLayer(final File data) throws Exception
    {
        layerControl(new DialogDriver.Answer()
        {
            public void answer(JDialog lc) throws Exception
            {
                // Made before Add... is clicked so it answers the wizard that click opens; the
                // data file is set, then next and finish complete it.
                DialogDriver wizard = new DialogDriver(new DialogDriver.Answer()
                {
                    public void answer(JDialog w) throws Exception
                    {
                        AddLayerWizard alw = (AddLayerWizard) w;
                        alw.setDataFile(data.getPath());
                        alw.next();
                        alw.finish();
                    }
                });
                button(lc, "Add...").doClick();
                wizard.check();
            }
        });
    }

    static void mouse(final int id, final int x, final int y) throws Exception
    {
        onEdt(new Runnable()
        {
            public void run()
            {
                // The event goes straight to the map view with button 1 pressed and a click count
                // of 1, so the active tool handles it as a left click or drag.
                panel.m_vMapJ.dispatchEvent(new MouseEvent(panel.m_vMapJ, id, System.currentTimeMillis(),
                    MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    static void assertRecent(int index, File file)
    {
        // Checks an entry's map name against the file name and its file container's directory
        // against the file's parent folder.
        MapDefParams p = RecentMapsManager.getMap(index);
        assertEquals(file.getName(), p.getMapName());
        assertEquals(file.getParent(), ((FileMapDefContainer) p.getMapDefContainer()).getDirectory());
    }

    static DoubleRect layerBounds()
    {
        // The first layer's own bounds, used as the expected map bounds after loading or View
        // Entire Layer.
        return ((DataLayer) mapj().getLayers().get(0)).getBounds();
    }

    static void assertBounds(DoubleRect expected, DoubleRect r)
    {
        // Each edge is compared separately with a 1e-9 tolerance.
        assertEquals(expected.xmin, r.xmin, 1e-9);
        assertEquals(expected.ymin, r.ymin, 1e-9);
        assertEquals(expected.xmax, r.xmax, 1e-9);
        assertEquals(expected.ymax, r.ymax, 1e-9);
    }

    static File write(File f, String text) throws Exception
    {
        // FileWriter replaces any existing content and uses the platform's default encoding; the
        // same file is returned so calls can be chained.
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    static void onEdt(final Runnable r) throws Exception
    {
        final Throwable[] failure = new Throwable[1];
        // Failures are caught inside the runnable so the original throwable reaches the test
        // instead of being wrapped by invokeAndWait.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    r.run();
                }
                catch (Throwable t)
                {
                    failure[0] = t;
                }
            }
        });
        // Exceptions are rethrown as they are, while errors such as failed assertions come back
        // wrapped in an AssertionError.
        if (failure[0] instanceof Exception)
            throw (Exception) failure[0];
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
    }
}
