package com.zalberio.mjm.client.appbuilder;

import static com.zalberio.DialogDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalberio.DialogDriver;
import com.zalberio.Fields;
import com.zalberio.Jetty;
import com.zalberio.beans.wizard.WizardEvent;
import com.zalberio.mjm.io.DeployAppRequest;
import com.zalberio.mjm.io.DeployAppResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MJMRequestDispatcherTest;
import com.zalberio.mjm.util.WebArchive;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.jar.JarFile;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.eclipse.jetty.server.Server;
import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The Web App Builder against the manager servlet, served by Jetty from a copy of
 * src/main/webapp (without its templates folder) in a temporary apps folder.
 */
public class AppBuilderDeployTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  // a dialog no driver answers fails its test instead of blocking the run
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

  private static Server server;
  private static File appsDir;
  private static File contextDir;

  @BeforeClass
  public static void start() throws Exception {
    appsDir = tmp.getRoot();
    contextDir = new File(appsDir, "maps");
    server = Jetty.start(Jetty.webapp(contextDir, "templates"));
    MJMRequestDispatcherTest.resetDispatcher();
    assertNotNull(MJMRequestDispatcher.getDispatcher(Jetty.base(server) + "/maps/mjm"));
  }

  @AfterClass
  public static void stop() throws Exception {
    MJMRequestDispatcherTest.resetDispatcher();
    server.stop();
  }

  @Test
  public void wizardBuildsAppThatDeploysAsWarAndRedeploysOverIt() throws Exception {
    AppBuilderWizard wiz = new AppBuilderWizard(null);
    AppBuilderButtonsHandler handler = new AppBuilderButtonsHandler();

    ((JTextField) find(wiz.getCurrentPage(), "Title:")).setText("Test App");
    handler.onNext(new WizardEvent(wiz, wiz.getCurrentPage()));

    AppBuilderStep2 step2 = (AppBuilderStep2) wiz.getCurrentPage();
    WebAppContainer app = (WebAppContainer) find(step2, WebAppContainer.class);
    app.getRootContainer().split(JSplitPane.HORIZONTAL_SPLIT);
    placeWidget(step2, "projection");
    WidgetContainer cell = (WidgetContainer) app.getRootContainer().getSplitter().getLeftComponent();
    assertEquals("projection", cell.getWidget().getName());
    // edit the widget's attributes in its editor dialog: tick "dialog", then OK
    DialogDriver edit = answerDialog(null, true);
    cell.editWidget();
    edit.check();
    handler.onNext(new WizardEvent(wiz, wiz.getCurrentPage()));

    AppBuilderStep3 step3 = (AppBuilderStep3) wiz.getCurrentPage();
    ((JTextComponent) Fields.get(step3, "m_warText")).setText("testapp");
    ((JTextComponent) Fields.get(step3, "m_mapFile")).setText("maps/world.mdf");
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
    JList apps = (JList) find(new AppBuilderPanel(), JList.class);
    assertEquals(1, apps.getModel().getSize());
    assertEquals("testapp.war", ((WebArchive) apps.getModel().getElementAt(0)).getName());
  }

  @Test
  public void templateSavedIntoNewDirectoryLoadsBack() throws Exception {
    File templatesDir = new File(contextDir, "templates");
    assertFalse(templatesDir.exists());
    AppBuilderStep2 step2 = new AppBuilderStep2();
    WebAppContainer app = (WebAppContainer) find(step2, WebAppContainer.class);
    app.getRootContainer().split(JSplitPane.VERTICAL_SPLIT);
    placeWidget(step2, "projection");

    DialogDriver name = answerDialog("mine", false);
    button(step2, "wizard.appbuilder.step2.button.save_template").doClick();
    name.check();
    assertEquals(1, templatesDir.list().length);

    AppBuilderStep2 again = new AppBuilderStep2();
    JComboBox templates = (JComboBox) find(again, JComboBox.class);
    templates.setSelectedIndex(0);
    assertEquals("mine", templates.getSelectedItem().toString());
    WebAppContainer loaded = (WebAppContainer) find(again, WebAppContainer.class);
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
    JList widgets = (JList) find(step2, JList.class);
    ListModel model = widgets.getModel();
    for (int i = 0; i < model.getSize(); i++) {
      if (model.getElementAt(i).toString().equals(name)) widgets.setSelectedIndex(i);
    }
    assertFalse("no widget " + name, widgets.isSelectionEmpty());
    button(step2, "wizard.appbuilder.step2.button.add").doClick();
  }

  private static AbstractButton button(AppBuilderStep2 page, String key) {
    AbstractButton b = DialogDriver.button(page, m_rb.getString(key));
    assertTrue(key, b.isEnabled());
    return b;
  }

  private static String read(JarFile jar, String entry) throws Exception {
    InputStream in = jar.getInputStream(jar.getEntry(entry));
    String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    in.close();
    return s;
  }

  /** Answers the next dialog: types the text into its field or ticks its check box, and presses OK. */
  private static DialogDriver answerDialog(final String text, final boolean tick) {
    return new DialogDriver(new DialogDriver.Answer() {
      public void answer(JDialog d) {
        if (text != null) ((JTextField) find(d, JTextField.class)).setText(text);
        if (tick) ((JCheckBox) find(d, JCheckBox.class)).setSelected(true);
        DialogDriver.button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
      }
    });
  }

  @Test
  public void deployWhoseWebXmlFailsKeepsTheOldWar() throws Exception {
    WebAppProperties props = new WebAppProperties("Marker App", null);
    props.setJSPElement(new Element("mapinfo..mapapp").setAttribute("name", "markerapp"));
    props.setWidgets(new ArrayList());
    File dir = tmp.newFolder("marker");
    props.setDirectory(dir.getPath());
    props.setWARFile("markerapp");
    props.setJSPFile("map");
    props.setTimeout(30);
    props.setDefaultMapFile("maps/world.mdf");
    props.setEMSDirectory(contextDir.getPath());
    props.setMapXtremeURL("http://localhost/maps/mapxtreme");
    props.setServerEncoding("UTF-8");
    assertTrue(deploy(props));
    File war = new File(dir, "markerapp.war");
    long size = war.length();

    // a map marker URL without its port can't be written into web.xml
    props.setMapMarkerURL("mapmarker://mmhost");
    assertFalse(deploy(props));
    assertEquals(size, war.length());
    JarFile jar = new JarFile(war);
    assertTrue(read(jar, "WEB-INF/web.xml").indexOf("<servlet-name>markerapp</servlet-name>") > 0);
    jar.close();
    assertFalse(new File(dir, "markerapp.tmp").exists());
  }
}
