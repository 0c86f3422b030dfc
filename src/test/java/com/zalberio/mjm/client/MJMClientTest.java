/*
 * Starts the client in stand-alone mode against a manager.xml written to a temporary folder, which
 * a context class loader serves ahead of the class path. The test checks the single tab, adds a
 * connection through the tab's private fields, saves it, and checks the properties file and the
 * rewritten manager.xml. setUp and tearDown reset the shared dispatcher and swap the thread's
 * context loader in and back, so each test starts and ends with both in their old state.
 */
package com.zalberio.mjm.client;

import static com.zalberio.Fields.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalberio.beans.util.ConnectionsPanel;
import com.zalberio.mjm.client.connmgr.ConnectionsManagerPanel;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MJMRequestDispatcherTest;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the client stand-alone from a manager.xml in a temporary root
 * directory that lists only the Connections Manager. Run under Xvfb.
 */
public class MJMClientTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Restored in tearDown so later tests resolve resources from the class path again.
   */
  private ClassLoader m_oldLoader;
  /**
   * Null until a test builds the client; tearDown disposes its frame only then.
   */
  private MJMClient m_client;

  @Before
  public void setUp() throws Exception
  {
    // Lists one panel, which is why the client shows exactly one tab below.
    Files.write(new File(tmp.getRoot(), "manager.xml").toPath(), (
      "<mapxtreme-java-manager-settings>"
      + "<panel class=\"com.zalberio.mjm.client.connmgr.ConnectionsManagerPanel\" required-services=\"9\"/>"
      + "<preferences maps_dir=\"\" is_remote=\"false\" mime_type=\"image/gif\" human_readable=\"true\"/>"
      + "<ui-preferences showLogin=\"false\" useEnvinsaUI=\"false\"/>"
      + "</mapxtreme-java-manager-settings>").getBytes("UTF-8"));
    // Clears any dispatcher left by earlier tests before the client asks for one.
    MJMRequestDispatcherTest.resetDispatcher();
    m_oldLoader = Thread.currentThread().getContextClassLoader();
    // Set before the client is built, so resources such as manager.xml resolve to the temporary
    // root.
    Thread.currentThread().setContextClassLoader(new RootLoader(tmp.getRoot(), m_oldLoader));
  }

  @After
  public void tearDown() throws Exception
  {
    if (m_client != null)
      m_client.m_frame.dispose();
    Thread.currentThread().setContextClassLoader(m_oldLoader);
    MJMRequestDispatcherTest.resetDispatcher();
  }

  @Test
  public void standaloneStartShowsConnectionsTabThatSavesAndExitWritesConfig() throws Exception
  {
    m_client = new MJMClient(new String[] {"standalone"});

    assertTrue(m_client.m_frame.isVisible());
    assertTrue(MJMRequestDispatcher.getDispatcher().isStandAlone());
    JTabbedPane tabs = (JTabbedPane) m_client.getContentPane().getComponent(0);
    assertEquals(1, tabs.getTabCount());
    assertEquals("Connections Manager", tabs.getTitleAt(0));

    // add a connection in the tab: unsaved until the exit prompt's "yes"
    MJMPanel panel = (MJMPanel) tabs.getComponentAt(0);
    // The private fields are reached by name, so renaming them breaks this test.
    ConnectionsPanel cp = (ConnectionsPanel) get(panel, "m_cp");
    ((JTextField) get(cp, "m_nameField")).setText("orders");
    ((JTextField[]) get(cp, "m_fields"))[1].setText("jdbc:h2:mem:orders");
    ((JButton) get(cp, "m_addButton")).doClick();
    assertTrue(panel.hasUnsavedChanges());
    assertTrue(panel.getSavePrompt().indexOf(ConnectionsPanel.CONNECTIONS_FILE) != -1);
    // Runs the save directly, so no prompt has to be answered.
    panel.processUnsavedChanges();
    assertFalse(panel.hasUnsavedChanges());

    Properties saved = new Properties();
    // The connections file is written into the temporary root, next to manager.xml.
    FileInputStream in = new FileInputStream(new File(tmp.getRoot(), ConnectionsPanel.CONNECTIONS_FILE));
    saved.load(in);
    in.close();
    assertEquals("jdbc:h2:mem:orders", saved.getProperty("orders.url"));

    // a new tab, as on the next start, lists it
    JList list = (JList) get(get(new ConnectionsManagerPanel(), "m_cp"), "m_list");
    assertEquals(1, list.getModel().getSize());
    assertEquals("orders", list.getModel().getElementAt(0));

    // exit rewrites manager.xml from the cached responses
    m_client.updateConfigFile();
    String config = new String(Files.readAllBytes(new File(tmp.getRoot(), "manager.xml").toPath()), "UTF-8");
    assertTrue(config.indexOf("ConnectionsManagerPanel") != -1);
    // recent-maps appears although the setup file had none, so the file was rewritten rather than
    // left as it was.
    assertTrue(config.indexOf("recent-maps") != -1);
  }

  /** Serves files of the root directory before the class path, as the installed client's class path does. */
  static class RootLoader extends ClassLoader
  {
    private File m_root;

    RootLoader(File root, ClassLoader parent)
    {
      super(parent);
      m_root = root;
    }

    /**
     * Files in the root win, and other names fall back to the parent loaders; a name that can't be
     * turned into a URL gives null.
     */
    public URL getResource(String name)
    {
      File f = new File(m_root, name);
      try
      {
        return f.exists() ? f.toURI().toURL() : super.getResource(name);
      }
      catch (Exception e)
      {
        return null;
      }
    }
  }
}
