/*
 * Holds a tabbed pane whose first tab is a file chooser, and records the outcome of one load or
 * save choice. A caller runs setupLoad or setupSave, shows the window holding the panel, and after
 * it closes reads isApproved, getMapName, getMapDefContainer and getMapDefParams. The chooser's
 * approve and cancel events arrive in actionPerformed, which sets or clears those results and
 * calls dismissPanel to hide the window.
 */
package com.zalberio.beans.util;

import com.zalberio.beans.vmapj.MapDefParams;
import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mapdefcontainer.MapDefContainer;
import com.zalberio.mjm.util.MJMFileFilter;
import com.zalberio.util.ControlsFactory;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Panel for choosing a map definition to load or to save. Tab 0 holds a file
 * chooser; subclasses add tabs for other containers. The chosen name and container
 * are kept until the panel is set up again.
 */
public class MapDefChooserPanel extends JPanel implements ActionListener
{
  public static final String FILE_TAB_TITLE = "File System";

  private Window m_owner;
  private JTabbedPane m_tabbedPane = new JTabbedPane();
  private JFileChooser m_fileChooser;

  private boolean m_bLoad = true;
  private boolean m_bApproved = false;
  private String m_mapName = null;
  private MapDefContainer m_mapDefContainer = null;
  private MapDefParams m_mapDefParams = null;

  /**
   * Creates the panel.
   * @param owner the window that shows the panel
   * @param propsDir directory of the chooser's settings (not used here)
   */
  public MapDefChooserPanel(Window owner, String propsDir)
  {
    super(new BorderLayout());
    m_owner = owner;

    // getFileChooser and the methods it calls can be overridden, but they run inside this
    // constructor, before any subclass fields are initialized.
    m_fileChooser = getFileChooser();
    // The panel listens to the chooser itself, so the chooser's own approve and cancel buttons end
    // the choice.
    m_fileChooser.addActionListener(this);
    m_tabbedPane.add(m_fileChooser, FILE_TAB_TITLE, 0);
    add(m_tabbedPane, BorderLayout.CENTER);
  }

  public JTabbedPane getTabbedPane()
  {
    return m_tabbedPane;
  }

  protected ControlsFactory getControlsFactory()
  {
    return new ControlsFactory();
  }

  /**
   * Creates the file chooser of tab 0, with the map definitions filter.
   */
  protected JFileChooser getFileChooser()
  {
    JFileChooser jfc = getControlsFactory().createFileChooser();
    FileFilter filter = getMapDefsFilter();
    jfc.addChoosableFileFilter(filter);
    jfc.setFileFilter(filter);
    return jfc;
  }

  protected FileMapDefContainer getFileMapDefContainer(String sDirectory)
  {
    return new FileMapDefContainer(sDirectory);
  }

  protected FileFilter getMapDefsFilter()
  {
    return new MJMFileFilter(new String[] {"mdf"}, "Map Definition Files");
  }

  protected void setChooserFileFilter(FileFilter filter)
  {
    m_fileChooser.setFileFilter(filter);
  }

  /**
   * Switches the panel to load or save mode and clears the last outcome.
   */
  protected void setupChooser(boolean isLoad)
  {
    m_bLoad = isLoad;
    // Only the approval flag is reset; name, container and params keep their last values until the
    // next approve or cancel.
    m_bApproved = false;
    m_fileChooser.setDialogType(isLoad ? JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG);
    // Clearing the selection means a load, or a save without a default name, starts with an empty
    // name field.
    m_fileChooser.setSelectedFile(null);
    // the folder may have changed since the chooser was last shown
    m_fileChooser.rescanCurrentDirectory();
  }

  public void setupLoad()
  {
    setupLoad(null);
  }

  public void setupLoad(FileMapDefContainer mapDefCont)
  {
    setupChooser(true);
    setChooserDirectory(mapDefCont);
  }

  public void setupSave(String sDefaultFilename)
  {
    setupSave(sDefaultFilename, null);
  }

  public void setupSave(String sDefaultFilename, FileMapDefContainer mapDefCont)
  {
    setupChooser(false);
    setChooserDirectory(mapDefCont);
    // The default name is resolved against the directory just set, so it lands in the container's
    // folder when one was given.
    if (sDefaultFilename != null && sDefaultFilename.length() > 0)
    {
      m_fileChooser.setSelectedFile(
          new File(m_fileChooser.getCurrentDirectory(), sDefaultFilename));
    }
  }

  private void setChooserDirectory(FileMapDefContainer mapDefCont)
  {
    // A null container, or one with an empty directory, leaves the chooser in the folder it showed
    // last.
    if (mapDefCont != null && mapDefCont.getDirectory() != null
        && mapDefCont.getDirectory().length() > 0)
    {
      m_fileChooser.setCurrentDirectory(new File(mapDefCont.getDirectory()));
    }
  }

  /**
   * Handles the approve and cancel events of the file chooser.
   */
  public void actionPerformed(ActionEvent evt)
  {
    // Events from other sources are ignored, so tabs added by subclasses must handle their own.
    if (evt.getSource() != m_fileChooser)
    {
      return;
    }
    if (JFileChooser.APPROVE_SELECTION.equals(evt.getActionCommand()))
    {
      File file = m_fileChooser.getSelectedFile();
      // With no file selected the panel stays open and the outcome is unchanged.
      if (file == null)
      {
        return;
      }
      String dir = file.getParent();
      // A bare typed name has no parent, so it falls back to the current folder; for
      // '/maps/city.mdf' the directory is '/maps' and the name 'city.mdf'.
      if (dir == null && m_fileChooser.getCurrentDirectory() != null)
      {
        dir = m_fileChooser.getCurrentDirectory().getPath();
      }
      String name = file.getName();
      FileMapDefContainer container = getFileMapDefContainer(dir);
      // Only save mode checks for an existing map; declining the replacement keeps the window open
      // so another name can be chosen.
      if (!m_bLoad && container.mapExists(name))
      {
        int answer = JOptionPane.showConfirmDialog(this,
            name + " already exists.\nDo you want to replace it?",
            FILE_TAB_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (answer != JOptionPane.YES_OPTION)
        {
          return;
        }
      }
      // Container, name and params are all set before dismissPanel, so they are ready when the
      // window that showed the panel returns to its caller.
      setMapDefContainer(container);
      setMapName(name);
      setMapDefParams(new MapDefParams(container, name));
      dismissPanel(true);
    }
    else if (JFileChooser.CANCEL_SELECTION.equals(evt.getActionCommand()))
    {
      // Cancel clears all three results, so an earlier choice cannot be mistaken for this one.
      setMapName(null);
      setMapDefContainer(null);
      setMapDefParams(null);
      dismissPanel(false);
    }
  }

  /**
   * Records the outcome and hides the window that shows this panel.
   */
  protected void dismissPanel(boolean approved)
  {
    m_bApproved = approved;
    // The enclosing window comes first, then the owner passed to the constructor; if neither
    // exists only the flag changes.
    Window w = SwingUtilities.getWindowAncestor(this);
    if (w == null)
    {
      w = m_owner;
    }
    if (w != null)
    {
      w.setVisible(false);
    }
  }

  public boolean isApproved()
  {
    return m_bApproved;
  }

  public boolean isLoadMode()
  {
    return m_bLoad;
  }

  public void setMapName(String mapName)
  {
    m_mapName = mapName;
  }

  public String getMapName()
  {
    return m_mapName;
  }

  public void setMapDefContainer(MapDefContainer container)
  {
    m_mapDefContainer = container;
  }

  public MapDefContainer getMapDefContainer()
  {
    return m_mapDefContainer;
  }

  public void setMapDefParams(MapDefParams params)
  {
    m_mapDefParams = params;
  }

  public MapDefParams getMapDefParams()
  {
    return m_mapDefParams;
  }
}
