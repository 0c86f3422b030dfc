/*
 * Runs the Web App Builder's wizard, pages and dialogs against the manager servlet in an embedded
 * Jetty server whose web app sits in the maps folder of a temporary apps folder, so built WARs
 * land beside it. Requests go through the shared MJMRequestDispatcher, bound to the server once in
 * start. serverLost points the dispatcher's url field at a dead port so a test can see how a
 * failed exchange is reported, and each test puts it back in a finally block. Modal dialogs are
 * answered by DialogDriver instances made before the action that shows them and checked after it;
 * answerInTurn chains drivers for dialogs that follow one another. Other tests work on tag
 * attributes, tag libraries and templates directly.
 */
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
import com.zalberio.mjm.io.SaveAppTemplateRequest;
import com.zalberio.mjm.util.CustomTagWidget;
import com.zalberio.mjm.util.TagAttribute;
import com.zalberio.mjm.util.ThirdPartyCustomTagLibrary;
import com.zalberio.mjm.util.WebArchive;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.Vector;
import java.util.jar.JarFile;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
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

  /**
   * Shared by all tests: the apps folder holds the served web app, the built WARs and the folders
   * tests create.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  // a dialog no driver answers fails its test instead of blocking the run
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  /**
   * Button labels and dialog titles come from this bundle, so the tests use the client's own
   * strings.
   */
  private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

  private static Server server;
  /**
   * The temporary root, which the wizard offers as the WAR directory, as the first test checks.
   */
  private static File appsDir;
  /**
   * The web app's root inside the apps folder; saved templates go into its templates subfolder.
   */
  private static File contextDir;

  @BeforeClass
  public static void start() throws Exception {
    appsDir = tmp.getRoot();
    contextDir = new File(appsDir, "maps");
    server = Jetty.start(Jetty.webapp(contextDir, "templates"));
    MJMRequestDispatcherTest.resetDispatcher();
    // Binds the shared dispatcher to this server; later getDispatcher() calls without a URL return
    // it.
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
    // Moves past the first page once its title is filled in.
    handler.onNext(new WizardEvent(wiz, wiz.getCurrentPage()));

    AppBuilderStep2 step2 = (AppBuilderStep2) wiz.getCurrentPage();
    WebAppContainer app = (WebAppContainer) find(step2, WebAppContainer.class);
    // The widget placed next lands in the left half of this split, as the check below shows.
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
    // onFinish fills the wizard's properties from the pages, including the directory checked next.
    handler.onFinish(new WizardEvent(wiz, step3));

    WebAppProperties props = wiz.getAppProperties();
    assertEquals(appsDir.getCanonicalFile(), new File(props.getDirectory()).getCanonicalFile());
    // Deploys through the servlet; the WAR name testapp typed into step 3 gives testapp.war in the
    // apps folder.
    assertTrue(deploy(props));
    File war = new File(appsDir, "testapp.war");
    JarFile jar = new JarFile(war);
    assertNotNull(jar.getEntry("WEB-INF/web.xml"));
    assertNotNull(jar.getEntry("WEB-INF/tlds/mapinfo.tld"));
    String page = read(jar, "map.jsp");
    jar.close();
    // Only the start of the generated mapapp name is checked.
    assertTrue(page, page.indexOf("<mapinfo:mapapp name=\"app") >= 0);
    // The dialog attribute ticked in the editor reaches the generated page.
    assertTrue(page, page.indexOf("<mapinfo:projection dialog=\"true\"") >= 0);

    // deploying again over the existing WAR replaces it
    props.setJSPFile("other");
    // After the JSP is renamed to other, the new WAR has other.jsp and no map.jsp, so the old
    // archive was replaced rather than merged.
    assertTrue(deploy(props));
    jar = new JarFile(war);
    assertNull(jar.getEntry("map.jsp"));
    assertNotNull(jar.getEntry("other.jsp"));
    jar.close();
    // No temporary file is left beside the WAR after the redeploy.
    assertFalse(new File(appsDir, "testapp.tmp").exists());

    // the tab lists it
    JList apps = (JList) find(new AppBuilderPanel(), JList.class);
    // A new tab, not the wizard, has to find the deployed WAR.
    assertEquals(1, apps.getModel().getSize());
    assertEquals("testapp.war", ((WebArchive) apps.getModel().getElementAt(0)).getName());
  }

  @Test
  public void templateSavedIntoNewDirectoryLoadsBack() throws Exception {
    File templatesDir = new File(contextDir, "templates");
    // The folder must not exist yet, so the save has to create it.
    assertFalse(templatesDir.exists());
    AppBuilderStep2 step2 = new AppBuilderStep2();
    WebAppContainer app = (WebAppContainer) find(step2, WebAppContainer.class);
    app.getRootContainer().split(JSplitPane.VERTICAL_SPLIT);
    placeWidget(step2, "projection");

    // Types the template name into the dialog that the save button opens.
    DialogDriver name = answerDialog("mine", false);
    button(step2, "wizard.appbuilder.step2.button.save_template").doClick();
    name.check();
    // One template saved gives one file.
    assertEquals(1, templatesDir.list().length);

    // A fresh page reads the saved templates back into its combo box.
    AppBuilderStep2 again = new AppBuilderStep2();
    JComboBox templates = (JComboBox) find(again, JComboBox.class);
    templates.setSelectedIndex(0);
    assertEquals("mine", templates.getSelectedItem().toString());
    WebAppContainer loaded = (WebAppContainer) find(again, WebAppContainer.class);
    // The split orientation and the widget count come back from the saved file.
    assertEquals(JSplitPane.VERTICAL_SPLIT, loaded.getRootContainer().getOrientation());
    assertEquals(1, loaded.getWidgets().size());
  }

  private static boolean deploy(WebAppProperties props) throws Exception {
    // The cast fails the test if the servlet answers with another response type.
    DeployAppResponse resp = (DeployAppResponse)
      MJMRequestDispatcher.getDispatcher().sendRequest(new DeployAppRequest(props));
    return resp.wasSuccessful();
  }

  /** Selects the named widget in the page's list and presses Add. */
  private static void placeWidget(AppBuilderStep2 step2, String name) {
    JList widgets = (JList) find(step2, JList.class);
    ListModel model = widgets.getModel();
    // Selects each entry whose text equals the name, so with repeated names the last one stays
    // selected.
    for (int i = 0; i < model.getSize(); i++) {
      if (model.getElementAt(i).toString().equals(name)) widgets.setSelectedIndex(i);
    }
    assertFalse("no widget " + name, widgets.isSelectionEmpty());
    // button fails the test if Add is disabled.
    button(step2, "wizard.appbuilder.step2.button.add").doClick();
  }

  private static AbstractButton button(AppBuilderStep2 page, String key) {
    // Looks the button up by its label from the bundle, so one key works in any locale the bundle
    // covers.
    AbstractButton b = DialogDriver.button(page, m_rb.getString(key));
    // doClick on a disabled button does nothing, so this turns a silent no-op into a failure.
    assertTrue(key, b.isEnabled());
    return b;
  }

  private static String read(JarFile jar, String entry) throws Exception {
    InputStream in = jar.getInputStream(jar.getEntry(entry));
    // The \A delimiter makes next() return the whole stream as one token; an empty entry would
    // throw instead.
    String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    in.close();
    return s;
  }

  /** Answers the next dialog: types the text into its field or ticks its check box, and presses OK. */
  private static DialogDriver answerDialog(final String text, final boolean tick) {
    return new DialogDriver(new DialogDriver.Answer() {
      public void answer(JDialog d) {
        // Either or both may apply; OK is found by the look and feel's own button text.
        if (text != null) ((JTextField) find(d, JTextField.class)).setText(text);
        if (tick) ((JCheckBox) find(d, JCheckBox.class)).setSelected(true);
        DialogDriver.button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
      }
    });
  }

  @Test
  public void deployWhoseWebXmlFailsKeepsTheOldWar() throws Exception {
    // Built by hand, without the wizard, in a folder of its own.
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
    // The first deploy, without a map marker URL, must succeed so that there is an old WAR to
    // keep.
    assertTrue(deploy(props));
    File war = new File(dir, "markerapp.war");
    // Size of the good WAR, compared again after the failed deploy.
    long size = war.length();

    // a map marker URL without its port can't be written into web.xml
    props.setMapMarkerURL("mapmarker://mmhost");
    // The deploy fails, and the WAR must keep its size and old web.xml with no temporary file
    // left.
    assertFalse(deploy(props));
    assertEquals(size, war.length());
    JarFile jar = new JarFile(war);
    assertTrue(read(jar, "WEB-INF/web.xml").indexOf("<servlet-name>markerapp</servlet-name>") > 0);
    jar.close();
    assertFalse(new File(dir, "markerapp.tmp").exists());
  }

  @Test
  public void sameTemplateSavesTwice() throws Exception {
    File dir = tmp.newFolder("saved");
    AppTemplate template = new AppTemplate("twice", new Element("root").addContent(new Element("TABLE")));
    MJMRequestDispatcher.getDispatcher().sendRequest(new SaveAppTemplateRequest(template, dir));
    MJMRequestDispatcher.getDispatcher().sendRequest(new SaveAppTemplateRequest(template, dir));
    // Two saves of the same template into one folder leave one file, so the second overwrites
    // rather than adds.
    assertEquals(1, dir.list().length);
  }

  /** Written and read back in a locale whose decimal mark is a comma. */
  @Test
  public void tagAttributeWrittenAndReadBackKeepsItsValue() throws Exception {
    Locale locale = Locale.getDefault();
    // Changes the default for the whole JVM, so the finally block puts the old locale back for the
    // other tests.
    Locale.setDefault(Locale.GERMANY);
    try {
      Element def = new Element("attribute").addContent(new Element("name").setText("scale"));
      TagAttribute scale = new TagAttribute(def);
      scale.setType(double.class);
      scale.setValue(new Double(2.5));
      TagAttribute read = new TagAttribute();
      // The same reader is reused for the date below, so set must replace both the type and the
      // value it held.
      read.set(scale.toXML());
      assertEquals(scale.getValue(), read.getValue());

      TagAttribute date = new TagAttribute(def);
      date.setType(Date.class);
      date.setValue(new Date(1234567890000L));
      read.set(date.toXML());
      assertEquals(date.getValue(), read.getValue());
    } finally {
      Locale.setDefault(locale);
    }
  }

  /** A tag config that lists its tags and attributes in another order than the TLD. */
  @Test
  public void tagConfigInAnotherOrderThanTheTldKeepsItsValues() throws Exception {
    // mapapp comes second in the config and names mimeType before name.
    Element mapapp = new Element("tag").setAttribute("name", "mapapp")
      .addContent(new Element("attribute").setAttribute("name", "mimeType").setAttribute("value", "image/png"))
      .addContent(new Element("attribute").setAttribute("name", "name").setAttribute("value", "atlas"));
    Element config = new Element("taglib")
      .addContent(new Element("tag").setAttribute("name", "projection")).addContent(mapapp);
    ThirdPartyCustomTagLibrary lib =
      new ThirdPartyCustomTagLibrary(new File("src/main/webapp/client/mapinfo.tld"), config, 0);
    Element tag = ((CustomTagWidget) lib.getCustomTagWidgets().get(1)).getCustomTag();
    // Both configured values must reach mapapp's tag whatever order the config gives.
    assertEquals("atlas", tag.getAttributeValue("name"));
    assertEquals("image/png", tag.getAttributeValue("mimeType"));
  }

  /** Template B leaves out the attribute that template A set; its editor is opened after each. */
  @Test
  public void templateLoadedAfterAnotherKeepsNoValueItLeavesOut() throws Exception {
    AppBuilderStep2 step2 = new AppBuilderStep2();
    WebAppContainer app = (WebAppContainer) find(step2, WebAppContainer.class);
    DefaultListModel widgets = (DefaultListModel) ((JList) find(step2, JList.class)).getModel();
    Element projection = new Element("mapinfo..projection");
    app.setTemplate(new AppTemplate("a", new Element("root")
      .addContent(((Element) projection.clone()).setAttribute("dialog", "true"))), widgets);
    // The root cell holds the template's single widget.
    WidgetContainer cell = app.getRootContainer();
    DialogDriver ok = answerDialog(null, false);
    // The editor is opened and closed with OK after each template, so a value it held over from A
    // would be written into B's tag.
    cell.editWidget();
    ok.check();

    app.setTemplate(new AppTemplate("b", new Element("root").addContent(projection)), widgets);
    ok = answerDialog(null, false);
    cell.editWidget();
    ok.check();
    // assertFalse rather than a null check: B's tag may leave dialog out or hold another value.
    assertFalse("true".equals(cell.getWidget().getCustomTag().getAttributeValue("dialog")));
  }

  @Test
  public void editorClosedByWindowButtonAfterOkChangesNothing() throws Exception {
    AppBuilderStep2 step2 = new AppBuilderStep2();
    WidgetContainer cell = ((WebAppContainer) find(step2, WebAppContainer.class)).getRootContainer();
    // Clicks the cell before Add.
    cell.doClick();
    placeWidget(step2, "projection");
    DialogDriver ok = answerDialog(null, false);
    cell.editWidget();
    ok.check();
    // Value after the first OK; closing the next editor by its window button must leave it as it
    // is.
    String dialog = cell.getWidget().getCustomTag().getAttributeValue("dialog");

    DialogDriver close = new DialogDriver(new DialogDriver.Answer() {
      public void answer(JDialog d) {
        JCheckBox box = (JCheckBox) find(d, JCheckBox.class);
        // Flips the box so a change would show, then closes without pressing OK.
        box.setSelected(!box.isSelected());
        d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
      }
    });
    cell.editWidget();
    close.check();
    assertEquals(dialog, cell.getWidget().getCustomTag().getAttributeValue("dialog"));
  }

  // a port nothing listens on: the server is lost while the wizard or the tab is open
  private static final String LOST_SERVER = "http://127.0.0.1:1/maps/mjm";

  @Test
  public void deployThatLosesTheServerIsReported() throws Exception {
    AppBuilderPanel panel = new AppBuilderPanel();
    AppBuilderWizard wiz = new AppBuilderWizard(null);
    WebAppProperties props = new WebAppProperties("Lost", "");
    props.setWARFile("lost");
    props.setJSPFile("map");
    props.setDirectory(appsDir.getPath());
    props.setWidgets(new ArrayList());
    props.setJSPElement(new Element("mapapp"));
    wiz.setAppProperties(props);
    // The panel deploys through this wizard, put into its private field so no page has to be
    // walked.
    Fields.set(panel, "m_wizard", wiz);

    // One error dialog with the bundle's error title is expected and closed with OK.
    List dialogs = answerInTurn(new DialogDriver.Answer[] { answer(ERROR, null, "OptionPane.okButtonText") });
    serverLost(true);
    try {
      panel.deploy();
    } finally {
      serverLost(false);
    }
    // The driver must have answered, and only one dialog was shown.
    checkAll(dialogs, 1);
  }

  @Test
  public void layoutPageWithoutTagLibrariesIsBuiltAndTellsUser() throws Exception {
    List dialogs = answerInTurn(new DialogDriver.Answer[] { answer(ERROR, null, "OptionPane.okButtonText") });
    AppBuilderStep2 step2;
    // a client that has not fetched the tag libraries yet
    ((Map) Fields.get(MJMRequestDispatcher.getDispatcher(), "responseCache")).clear();
    serverLost(true);
    try {
      step2 = new AppBuilderStep2();
    } finally {
      serverLost(false);
    }
    checkAll(dialogs, 1);
    // Without tag libraries the page is still built, but its save template button stays disabled.
    assertFalse(DialogDriver.button(step2, m_rb.getString("wizard.appbuilder.step2.button.save_template")).isEnabled());
  }

  @Test
  public void templateOverwriteKeepsOldOneUnlessSaved() throws Exception {
    AppBuilderStep2 step2 = new AppBuilderStep2();
    JComboBox templates = (JComboBox) find(step2, JComboBox.class);
    AppTemplate old = new AppTemplate("old", new Element("mapapp"));
    ((DefaultComboBoxModel) templates.getModel()).insertElementAt(old, 0);
    AbstractButton save = button(step2, "wizard.appbuilder.step2.button.save_template");
    // The save request fails on the dead port; the name and exists dialogs before it are the
    // client's own.
    serverLost(true);
    try {
      // closing the "template exists" dialog is no Yes: the name is asked again
      List dialogs = answerInTurn(new DialogDriver.Answer[] {
        answer(null, "old", "OptionPane.okButtonText"), answer(null, null, null),
        answer(null, null, "OptionPane.cancelButtonText") });
      // Name old, close the exists dialog, then cancel the repeated name prompt: three dialogs.
      save.doClick();
      checkAll(dialogs, 3);
      // Still at index 0, so the old template was not removed.
      assertEquals(0, ((DefaultComboBoxModel) templates.getModel()).getIndexOf(old));

      // Yes, but the save fails: the user is told and the old template stays listed
      dialogs = answerInTurn(new DialogDriver.Answer[] {
        answer(null, "old", "OptionPane.okButtonText"), answer(null, null, "OptionPane.yesButtonText"),
        answer(ERROR, null, "OptionPane.okButtonText") });
      // Name old, Yes to overwrite, then OK on the error dialog.
      save.doClick();
      checkAll(dialogs, 3);
      assertEquals(0, ((DefaultComboBoxModel) templates.getModel()).getIndexOf(old));
    } finally {
      serverLost(false);
    }
  }

  @Test
  public void closingWarExistsDialogDoesNotOverwrite() throws Exception {
    AppBuilderWizard wiz = new AppBuilderWizard(null);
    wiz.setAppProperties(new WebAppProperties("Kept", ""));
    // Step 3 is found inside the wizard without going through the first two pages.
    AppBuilderStep3 step3 = (AppBuilderStep3) find(wiz, AppBuilderStep3.class);
    ((JTextComponent) Fields.get(step3, "m_warText")).setText("kept");
    ((JTextComponent) Fields.get(step3, "m_mapFile")).setText("maps/world.mdf");
    File war = new File(appsDir, "kept.war");
    // An existing kept.war makes validation ask whether to overwrite it.
    assertTrue(war.createNewFile());
    try {
      List dialogs = answerInTurn(new DialogDriver.Answer[] { answer(null, null, null) });
      // Closing that dialog by its window button leaves the page invalid.
      assertFalse(step3.validatePage());
      checkAll(dialogs, 1);
    } finally {
      // Deleted so the apps folder keeps only what other tests deploy.
      war.delete();
    }
  }

  private static final String ERROR = m_rb.getString("wizard.appbuilder.error.title");

  private static void serverLost(boolean lost) throws Exception {
    // Only the private url changes; the rest of the dispatcher, such as its response cache, stays
    // as it was.
    Fields.set(MJMRequestDispatcher.getDispatcher(), "url", lost ? LOST_SERVER : Jetty.base(server) + "/maps/mjm");
  }

  /**
   * Answers a dialog: checks its title if one is given, types the text into its field if one is
   * given, and presses the button with the given UIManager text key, or closes the window if none.
   */
  private static DialogDriver.Answer answer(final String title, final String text, final String key) {
    return new DialogDriver.Answer() {
      public void answer(JDialog d) throws Exception {
        // a modal dialog shown off the event thread that is hidden before its show() starts
        // waiting never returns: give show() the time to get there
        Thread.sleep(200);
        // Each part is optional, so one answer serves error, name and confirm dialogs alike.
        if (title != null) assertEquals(title, d.getTitle());
        if (text != null) ((JTextField) find(d, JTextField.class)).setText(text);
        if (key == null) d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
        else DialogDriver.button(d, UIManager.getString(key)).doClick();
      }
    };
  }

  /** Answers the next dialogs one after another; each driver is added to the list once it watches. */
  private static List answerInTurn(final DialogDriver.Answer[] answers) {
    // A Vector, whose methods are synchronized, since watchFor adds to it from inside answers
    // while checkAll reads it.
    List drivers = new Vector();
    // Only the first driver is made now; each later one is made inside the answer before it.
    watchFor(answers, 0, drivers);
    return drivers;
  }

  private static void watchFor(final DialogDriver.Answer[] answers, final int i, final List drivers) {
    drivers.add(new DialogDriver(new DialogDriver.Answer() {
      public void answer(JDialog d) throws Exception {
        // the next driver starts while this dialog still shows, so it waits for the one after
        if (i + 1 < answers.length) watchFor(answers, i + 1, drivers);
        // Runs after the next driver is made, so a dialog this answer leads to is already watched.
        answers[i].answer(d);
      }
    }));
  }

  private static void checkAll(List drivers, int count) throws Exception {
    // Reads size() on every pass, so drivers added while earlier ones are checked get checked too.
    for (int i = 0; i < drivers.size(); i++) ((DialogDriver) drivers.get(i)).check();
    // The count must match the answers given, so the whole chain of dialogs showed.
    assertEquals(count, drivers.size());
  }
}
