/*
 * Keeps every connection as four flat entries in one Properties table, so the list of names is
 * rebuilt from the keys rather than stored separately. The buttons change that table through
 * storeConnection and removeConnection, which mark it dirty. fillList then redraws the list, and
 * its selection drives valueChanged to load the fields. refreshConnections must run before the
 * list shows anything, and nothing reaches disk until saveConnections runs, either from the Save
 * button or from a caller that checks hasUnsavedChanges and offers getSavePrompt.
 */
package com.zalberio.beans.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits the named data-provider connections of the local installation. They
 * are kept in miconnections.properties in the root directory, under the keys
 * name.driver, name.url, name.user and name.password. Changes stay in memory
 * until saveConnections writes the file; other keys in the file are kept.
 */
public class ConnectionsPanel extends JPanel
  implements ActionListener, ListSelectionListener
{
  public static final String CONNECTIONS_FILE = "miconnections.properties";

  /** Key suffixes of one connection, in the order of m_fields */
  private static final String[] KEYS = {".driver", ".url", ".user", ".password"};
  /**
   * Labels of the form rows, indexed like KEYS and m_fields, so the three arrays must keep the
   * same length and order.
   */
  private static final String[] PROMPTS = {"Driver:", "URL:", "User:", "Password:"};

  private Frame m_owner = null;
  private File m_file = null;
  private Properties m_props = new Properties();
  /**
   * Set by every add, update or remove; cleared when the file is reread, even if reading fails, or
   * written successfully.
   */
  private boolean m_bIsDirty = false;

  private DefaultListModel m_names = new DefaultListModel();
  private JList m_list = new JList(m_names);
  private JTextField m_nameField = new JTextField(20);
  /**
   * Index 3 is a password field, which getFieldText reads through getPassword without trimming;
   * the other three are trimmed.
   */
  private JTextField[] m_fields = {new JTextField(20), new JTextField(20),
    new JTextField(20), new JPasswordField(20)};
  private JButton m_addButton = new JButton("Add");
  private JButton m_updateButton = new JButton("Update");
  private JButton m_removeButton = new JButton("Remove");
  private JButton m_testButton = new JButton("Test");
  private JButton m_saveButton = new JButton("Save");

  /**
   * @param owner parent of the message dialogs, may be null
   * @param rootDir directory holding miconnections.properties
   * @param canAdd allow adding connections
   * @param canEdit allow changing connections
   * @param canRemove allow removing connections
   * @param canTest allow opening a connection to test it
   */
  public ConnectionsPanel(Frame owner, String rootDir, boolean canAdd,
    boolean canEdit, boolean canRemove, boolean canTest)
  {
    super(new BorderLayout(5, 5));
    m_owner = owner;
    m_file = new File(rootDir, CONNECTIONS_FILE);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_list.addListSelectionListener(this);
    JScrollPane scroll = new JScrollPane(m_list);
    scroll.setPreferredSize(new Dimension(160, 150));
    add(scroll, BorderLayout.WEST);

    // The row count matches the rows added below: the name row plus one row per key.
    PropertyPanel form = new PropertyPanel(KEYS.length + 1);
    form.addRow("Name:", m_nameField);
    for (int i = 0; i < KEYS.length; i++)
    {
      form.addRow(PROMPTS[i], m_fields[i]);
    }
    add(form, BorderLayout.CENTER);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton[] all = {m_addButton, m_updateButton, m_removeButton, m_testButton, m_saveButton};
    for (int i = 0; i < all.length; i++)
    {
      all[i].addActionListener(this);
      buttons.add(all[i]);
    }
    m_addButton.setEnabled(canAdd);
    m_updateButton.setEnabled(canEdit);
    m_removeButton.setEnabled(canRemove);
    m_testButton.setEnabled(canTest);
    add(buttons, BorderLayout.SOUTH);
  }

  /**
   * Reads the connections file again, dropping unsaved changes.
   */
  public void refreshConnections()
  {
    // A fresh table replaces the old one, so unsaved edits are lost and entries removed in memory
    // come back; with no file the panel starts empty.
    m_props = new Properties();
    if (m_file.exists())
    {
      InputStream in = null;
      try
      {
        in = new FileInputStream(m_file);
        m_props.load(in);
      }
      catch (IOException e)
      {
        showMessage("Cannot read " + m_file.getPath() + ": " + e.getMessage());
      }
      finally
      {
        close(in, null);
      }
    }
    m_bIsDirty = false;
    fillList(null);
  }

  public boolean hasUnsavedChanges()
  {
    return m_bIsDirty;
  }

  public String getSavePrompt()
  {
    return "The connections have unsaved changes. Save them to "
      + m_file.getPath() + "?";
  }

  /**
   * Writes the connections file.
   * @param prompt ask the user first
   */
  public void saveConnections(boolean prompt)
  {
    // With prompt true, any answer but Yes, including closing the dialog, returns without writing
    // and leaves the dirty flag set.
    if (prompt && JOptionPane.showConfirmDialog(getDialogParent(), getSavePrompt(),
      "Save Connections", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
    {
      return;
    }
    OutputStream out = null;
    try
    {
      out = new FileOutputStream(m_file);
      // store writes the whole table, so keys that are not connection entries, read in by
      // refreshConnections, are written back as well.
      m_props.store(out, "Named connections");
      m_bIsDirty = false;
    }
    catch (IOException e)
    {
      showMessage("Cannot write " + m_file.getPath() + ": " + e.getMessage());
    }
    finally
    {
      close(null, out);
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    // Both the typed name and the selection are read before branching: Add uses only the name,
    // Remove only the selection, Update both.
    String name = m_nameField.getText().trim();
    String selected = (String) m_list.getSelectedValue();
    if (source == m_addButton)
    {
      if (name.length() == 0)
        showMessage("Enter a connection name.");
      else if (m_names.contains(name))
        showMessage("A connection named " + name + " already exists.");
      else
        storeConnection(name);
    }
    else if (source == m_updateButton)
    {
      if (selected == null)
        showMessage("Select a connection.");
      else if (name.length() == 0)
        showMessage("Enter a connection name.");
      else if (!name.equals(selected) && m_names.contains(name))
        showMessage("A connection named " + name + " already exists.");
      else
      {
        // The old entries go first, so a rename leaves no keys under the old name; storeConnection
        // still reads the fields, which removeConnection does not touch.
        removeConnection(selected);
        storeConnection(name);
      }
    }
    else if (source == m_removeButton)
    {
      if (selected == null)
        showMessage("Select a connection.");
      else
      {
        removeConnection(selected);
        // removeConnection does not rebuild the list, so it is done here; Update needs no such
        // call because storeConnection makes it.
        fillList(null);
      }
    }
    else if (source == m_testButton)
    {
      testConnection();
    }
    else if (source == m_saveButton)
    {
      saveConnections(false);
    }
  }

  /**
   * Shows the selected connection in the fields.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    String name = (String) m_list.getSelectedValue();
    m_nameField.setText(name == null ? "" : name);
    for (int i = 0; i < KEYS.length; i++)
    {
      // A missing key shows as an empty field, so a connection with only some of its four entries
      // still displays.
      m_fields[i].setText(name == null ? "" : m_props.getProperty(name + KEYS[i], ""));
    }
  }

  /**
   * Writes all four keys even when a field is empty. It reads the fields before fillList, because
   * rebuilding the list changes the selection and valueChanged then rewrites the fields.
   */
  private void storeConnection(String name)
  {
    for (int i = 0; i < KEYS.length; i++)
    {
      m_props.setProperty(name + KEYS[i], getFieldText(i));
    }
    m_bIsDirty = true;
    fillList(name);
  }

  private void removeConnection(String name)
  {
    for (int i = 0; i < KEYS.length; i++)
    {
      // Only the four known keys are removed; other keys that start with the name stay in the
      // table.
      m_props.remove(name + KEYS[i]);
    }
    m_bIsDirty = true;
  }

  /**
   * Lists the names of the connections in the properties, sorted, and
   * selects the given one.
   */
  private void fillList(String select)
  {
    List names = new ArrayList();
    Enumeration keys = m_props.propertyNames();
    while (keys.hasMoreElements())
    {
      String key = (String) keys.nextElement();
      for (int i = 0; i < KEYS.length; i++)
      {
        // A key counts when it ends with a suffix and has at least one character before it:
        // 'orders.url' gives the name 'orders', while a bare '.url' is skipped.
        if (key.endsWith(KEYS[i]) && key.length() > KEYS[i].length())
        {
          String name = key.substring(0, key.length() - KEYS[i].length());
          // The four keys of one connection all give the same name, so duplicates are dropped
          // here.
          if (!names.contains(name))
            names.add(name);
        }
      }
    }
    // Sorted in natural string order, which is case-sensitive and does not follow the order of the
    // file.
    Collections.sort(names);
    m_names.clear();
    for (Iterator itr = names.iterator(); itr.hasNext();)
    {
      m_names.addElement(itr.next());
    }
    if (select != null)
      m_list.setSelectedValue(select, true);
    else
      m_list.clearSelection();
  }

  /**
   * Opens a connection with the values in the fields and reports the result.
   */
  private void testConnection()
  {
    try
    {
      String driver = getFieldText(0);
      // An empty driver class skips the explicit load and leaves the choice of driver to
      // DriverManager.
      if (driver.length() > 0)
        Class.forName(driver);
      Connection conn = DriverManager.getConnection(getFieldText(1),
        getFieldText(2), getFieldText(3));
      // The connection is closed at once, so only whether it opened is reported; any exception,
      // such as a missing driver class, becomes the failure message.
      conn.close();
      showMessage("The connection succeeded.");
    }
    catch (Exception e)
    {
      showMessage("The connection failed: " + e.getMessage());
    }
  }

  private String getFieldText(int i)
  {
    if (m_fields[i] instanceof JPasswordField)
      return new String(((JPasswordField) m_fields[i]).getPassword());
    return m_fields[i].getText().trim();
  }

  private Component getDialogParent()
  {
    return m_owner == null ? (Component) this : m_owner;
  }

  private void showMessage(String message)
  {
    JOptionPane.showMessageDialog(getDialogParent(), message);
  }

  /**
   * Either stream may be null; a failure while closing is ignored.
   */
  private static void close(InputStream in, OutputStream out)
  {
    try
    {
      if (in != null)
        in.close();
      if (out != null)
        out.close();
    }
    catch (IOException e)
    {
      // nothing left to do
    }
  }
}
