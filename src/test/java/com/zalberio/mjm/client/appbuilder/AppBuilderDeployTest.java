package com.zalberio.mjm.client.appbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalberio.beans.wizard.WizardEvent;
import com.zalberio.mjm.io.DeployAppRequest;
import com.zalberio.mjm.io.DeployAppResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MJMRequestDispatcherTest;
import com.zalberio.mjm.util.WebArchive;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.jar.JarFile;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Web App Builder against the manager servlet, served by Jetty from a copy of
 * src/main/webapp (without its templates folder) in a temporary apps folder.
 */
public class AppBuilderDeployTest {

  private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

  private static Server server;
  private static File appsDir;
  private static File contextDir;

  @BeforeClass
  public static void start() throws Exception {
    appsDir = Files.createTempDirectory("apps").toFile();
    contextDir = new File(appsDir, "maps");
    Path src = Paths.get("src/main/webapp");
    for (Iterator it = Files.walk(src).iterator(); it.hasNext();) {
      Path p = (Path) it.next();
      String rel = src.relativize(p).toString();
      if (rel.startsWith("templates")) continue;
      Path to = contextDir.toPath().resolve(rel);
      if (Files.isDirectory(p)) Files.createDirectories(to);
      else Files.copy(p, to);
    }
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    connector.setPort(0);
    server.addConnector(connector);
    WebAppContext webapp = new WebAppContext(contextDir.getPath(), "/maps");
    webapp.setParentLoaderPriority(true);
    server.setHandler(webapp);
    server.start();
    MJMRequestDispatcherTest.resetDispatcher();
    assertNotNull(MJMRequestDispatcher.getDispatcher("http://127.0.0.1:" + connector.getLocalPort() + "/maps/mjm"));
  }

  @AfterClass
  public static void stop() throws Exception {
    MJMRequestDispatcherTest.resetDispatcher();
    server.stop();
    Object[] paths = Files.walk(appsDir.toPath()).sorted(java.util.Comparator.reverseOrder()).toArray();
    for (int i = 0; i < paths.length; i++) Files.delete((Path) paths[i]);
  }

  @Test
  public void wizardBuildsAppThatDeploysAsWarAndRedeploysOverIt() throws Exception {
    AppBuilderWizard wiz = new AppBuilderWizard(null);
    AppBuilderButtonsHandler handler = new AppBuilderButtonsHandler();

    ((JTextField) find(wiz.getCurrentPage(), JTextField.class, "Title:")).setText("Test App");
    handler.onNext(new WizardEvent(wiz, wiz.getCurrentPage()));

    AppBuilderStep2 step2 = (AppBuilderStep2) wiz.getCurrentPage();
    WebAppContainer app = (WebAppContainer) find(step2, WebAppContainer.class, null);
    app.getRootContainer().split(JSplitPane.HORIZONTAL_SPLIT);
    placeWidget(step2, "projection");
    WidgetContainer cell = (WidgetContainer) app.getRootContainer().getSplitter().getLeftComponent();
    assertEquals("projection", cell.getWidget().getName());
    // edit the widget's attributes in its editor dialog: tick "dialog", then OK
    answerDialog(null, true);
    cell.editWidget();
    handler.onNext(new WizardEvent(wiz, wiz.getCurrentPage()));

    AppBuilderStep3 step3 = (AppBuilderStep3) wiz.getCurrentPage();
    text(step3, "m_warText").setText("testapp");
    text(step3, "m_mapFile").setText("maps/world.mdf");
    handler.onFinish(new WizardEvent(wiz, step3));

    WebAppProperties props = wiz.getAppProperties();
    assertEquals(appsDir.getCanonicalFile(), new File(props.getDirectory()).getCanonicalFile());
    assertTrue(deploy(props));
    File war = new File(appsDir, "testapp.war");
    JarFile jar = new JarFile(war);
    assertNotNull(jar.getEntry("WEB-INF/web.xml"));
    assertNotNull(jar.getEntry("WEB-INF/tlds/mapinfo.tld"));
    String page = read(jar, "map.jsp");
    jar.close();
    assertTrue(page, page.indexOf("<mapinfo:mapapp name=\"app") >= 0);
    assertTrue(page, page.indexOf("<mapinfo:projection dialog=\"true\"") >= 0);

    // deploying again over the existing WAR replaces it
    props.setJSPFile("other");
    assertTrue(deploy(props));
    jar = new JarFile(war);
    assertNull(jar.getEntry("map.jsp"));
    assertNotNull(jar.getEntry("other.jsp"));
    jar.close();
    assertFalse(new File(appsDir, "testapp.tmp").exists());

    // the tab lists it
    JList apps = (JList) find(new AppBuilderPanel(), JList.class, null);
    assertEquals(1, apps.getModel().getSize());
    assertEquals("testapp.war", ((WebArchive) apps.getModel().getElementAt(0)).getName());
  }

  @Test
  public void templateSavedIntoNewDirectoryLoadsBack() throws Exception {
    File templatesDir = new File(contextDir, "templates");
    assertFalse(templatesDir.exists());
    AppBuilderStep2 step2 = new AppBuilderStep2();
    WebAppContainer app = (WebAppContainer) find(step2, WebAppContainer.class, null);
    app.getRootContainer().split(JSplitPane.VERTICAL_SPLIT);
    placeWidget(step2, "projection");

    answerDialog("mine", false);
    button(step2, "wizard.appbuilder.step2.button.save_template").doClick();
    assertEquals(1, templatesDir.list().length);

    AppBuilderStep2 again = new AppBuilderStep2();
    JComboBox templates = (JComboBox) find(again, JComboBox.class, null);
    templates.setSelectedIndex(0);
    assertEquals("mine", templates.getSelectedItem().toString());
    WebAppContainer loaded = (WebAppContainer) find(again, WebAppContainer.class, null);
    assertEquals(JSplitPane.VERTICAL_SPLIT, loaded.getRootContainer().getOrientation());
    assertEquals(1, loaded.getWidgets().size());
  }

  private static boolean deploy(WebAppProperties props) throws Exception {
    DeployAppResponse resp = (DeployAppResponse)
      MJMRequestDispatcher.getDispatcher().sendRequest(new DeployAppRequest(props));
    return resp.wasSuccessful();
  }

  /** Selects the named widget in the page's list and presses Add. */
  private static void placeWidget(AppBuilderStep2 step2, String name) {
    JList widgets = (JList) find(step2, JList.class, null);
    ListModel model = widgets.getModel();
    for (int i = 0; i < model.getSize(); i++) {
      if (model.getElementAt(i).toString().equals(name)) widgets.setSelectedIndex(i);
    }
    assertFalse("no widget " + name, widgets.isSelectionEmpty());
    button(step2, "wizard.appbuilder.step2.button.add").doClick();
  }

  private static JButton button(Container c, String key) {
    JButton b = (JButton) find(c, JButton.class, null, m_rb.getString(key));
    assertTrue(key, b.isEnabled());
    return b;
  }

  private static JTextComponent text(Object page, String field) throws Exception {
    Field f = page.getClass().getDeclaredField(field);
    f.setAccessible(true);
    return (JTextComponent) f.get(page);
  }

  private static String read(JarFile jar, String entry) throws Exception {
    InputStream in = jar.getInputStream(jar.getEntry(entry));
    String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    in.close();
    return s;
  }

  private static Component find(Container c, Class type, String name) {
    return find(c, type, name, null);
  }

  private static Component find(Container c, Class type, String name, String text) {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++) {
      Component child = children[i];
      if (type.isInstance(child) && (name == null || name.equals(child.getName()))
          && (text == null || text.equals(((AbstractButton) child).getText()))) {
        return child;
      }
      if (child instanceof Container) {
        Component found = find((Container) child, type, name, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Waits on another thread for the next modal dialog, types the text into its field or ticks
   * its check box, and presses OK.
   */
  private static void answerDialog(final String text, final boolean tick) {
    new Thread() {
      public void run() {
        try {
          for (int n = 0; n < 500; n++) {
            Thread.sleep(20);
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
              if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                final JDialog d = (JDialog) windows[i];
                SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                    if (text != null) ((JTextField) find(d, JTextField.class, null)).setText(text);
                    if (tick) ((JCheckBox) find(d, JCheckBox.class, null)).setSelected(true);
                    ((JButton) find(d, JButton.class, null, UIManager.getString("OptionPane.okButtonText"))).doClick();
                  }
                });
                return;
              }
            }
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }
}
