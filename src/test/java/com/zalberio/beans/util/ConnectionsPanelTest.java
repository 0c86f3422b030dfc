/*
 * Builds a ConnectionsPanel on a temporary folder and drives it through its private list, fields
 * and buttons. The connections file is written and read back as Properties to check what saving
 * keeps. Refreshing with unsaved work is also checked. The NumericDocument test checks that each
 * insert is judged against the whole resulting text.
 */
package com.zalberio.beans.util;

import static com.zalberio.Fields.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The connections editor's rename, remove and reload rules, and the integer field's check.
 * Run under Xvfb.
 */
public class ConnectionsPanelTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void renameAndRemoveKeepOtherKeysOfTheFile() throws Exception
  {
    // Two connections, a and b, each with a url key; a.timeout is a second key of connection a.
    Properties props = new Properties();
    props.setProperty("a.url", "jdbc:h2:mem:a");
    props.setProperty("b.url", "jdbc:h2:mem:b");
    props.setProperty("a.timeout", "900");
    store(props);
    ConnectionsPanel cp = newPanel();
    JList list = (JList) get(cp, "m_list");
    // Three keys give two entries, one per connection name.
    assertEquals(2, list.getModel().getSize());

    // Update under a new name renames the selected connection
    list.setSelectedValue("a", false);
    // Selecting a fills the editing fields; index 1 holds its url.
    assertEquals("jdbc:h2:mem:a", ((JTextField[]) get(cp, "m_fields"))[1].getText());
    ((JTextField) get(cp, "m_nameField")).setText("c");
    ((JButton) get(cp, "m_updateButton")).doClick();
    list.setSelectedValue("b", false);
    ((JButton) get(cp, "m_removeButton")).doClick();
    cp.saveConnections(false);

    // Expected after saving: a's url moved under c, b gone, and a.timeout still present under its
    // old name.
    props = load();
    assertEquals("jdbc:h2:mem:a", props.getProperty("c.url"));
    assertNull(props.getProperty("a.url"));
    assertNull(props.getProperty("b.url"));
    assertEquals("900", props.getProperty("a.timeout"));
  }

  @Test
  public void refreshDropsUnsavedChanges() throws Exception
  {
    ConnectionsPanel cp = newPanel();
    ((JTextField) get(cp, "m_nameField")).setText("x");
    ((JButton) get(cp, "m_addButton")).doClick();
    // Adding x marks the panel dirty; refreshing drops it, leaving the list empty and no file
    // written in the folder.
    assertTrue(cp.hasUnsavedChanges());
    cp.refreshConnections();
    assertFalse(cp.hasUnsavedChanges());
    assertEquals(0, ((JList) get(cp, "m_list")).getModel().getSize());
    assertFalse(new File(tmp.getRoot(), ConnectionsPanel.CONNECTIONS_FILE).exists());
  }

  @Test
  public void numericDocumentChecksTheWholeText() throws Exception
  {
    NumericDocument doc = new NumericDocument(true, false, true);
    doc.insertString(0, "-5", null);
    // Inserting 1 at offset 0 would give 1-5 and inserting - would give --5; the test expects both
    // refused, leaving -5.
    doc.insertString(0, "1", null);
    doc.insertString(0, "-", null);
    assertEquals("-5", doc.getText(0, doc.getLength()));
    doc = new NumericDocument(false, false, true);
    doc.insertString(0, "12", null);
    // Inserting at offset 0 would give 9999999912, beyond the int maximum of 2147483647, so the
    // text is expected to stay 12.
    doc.insertString(0, "99999999", null);
    assertEquals("12", doc.getText(0, doc.getLength()));
  }

  private ConnectionsPanel newPanel()
  {
    ConnectionsPanel cp = new ConnectionsPanel(null, tmp.getRoot().getPath(), true, true, true, true);
    // Loads the file first, so the list reflects whatever store wrote.
    cp.refreshConnections();
    return cp;
  }

  private void store(Properties props) throws Exception
  {
    FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), ConnectionsPanel.CONNECTIONS_FILE));
    props.store(out, null);
    out.close();
  }

  private Properties load() throws Exception
  {
    Properties props = new Properties();
    FileInputStream in = new FileInputStream(new File(tmp.getRoot(), ConnectionsPanel.CONNECTIONS_FILE));
    props.load(in);
    in.close();
    return props;
  }
}
