package com.zalberio.beans.util;

import com.zalberio.mapdefcontainer.FileMapDefContainer;
import com.zalberio.mapdefcontainer.MapDefContainer;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.UIManager;

/**
 * Modal dialog around a MapDefChooserPanel, for choosing the name and container
 * of a map definition to load or save.
 */
public class MapDefChooser extends JDialog
{
  /** Directory of the chooser's settings; set before the panel is created. */
  protected String m_propsDir = System.getProperty("user.home");

  private String m_title;
  private MapDefChooserPanel m_chooserPanel;

  public MapDefChooser(Dialog owner, String title)
  {
    // Modal, so setVisible in showChooser blocks until the panel hides the dialog.
    super(owner, title, true);
    init(title);
  }

  public MapDefChooser(Frame owner, String title)
  {
    super(owner, title, true);
    init(title);
  }

  private void init(String title)
  {
    m_title = title;
    // Runs from the constructor, so an override of createChooserPanel runs before subclass fields
    // are initialized. m_propsDir already holds its initializer value by then.
    m_chooserPanel = createChooserPanel();
    getContentPane().add(m_chooserPanel);
    pack();
  }

  /**
   * Creates the panel shown in this dialog.
   */
  protected MapDefChooserPanel createChooserPanel()
  {
    return new MapDefChooserPanel(this, m_propsDir);
  }

  /**
   * Shows the dialog for loading a map definition.
   * @param container the container to start in, or null
   * @return true if a map was chosen
   */
  public boolean showLoad(FileMapDefContainer container)
  {
    m_chooserPanel.setupLoad(container);
    // The look-and-feel title is used only when the constructor was given a null title.
    return showChooser(UIManager.getString("FileChooser.openDialogTitleText"));
  }

  /**
   * Shows the dialog for saving a map definition.
   * @param defaultName the name offered, or null
   * @param container the container to start in, or null
   * @return true if a name and container were chosen
   */
  public boolean showSave(String defaultName, MapDefContainer container)
  {
    // Only a FileMapDefContainer sets the starting folder; any other container leaves the chooser
    // in its current directory.
    m_chooserPanel.setupSave(defaultName,
        container instanceof FileMapDefContainer ? (FileMapDefContainer) container : null);
    return showChooser(UIManager.getString("FileChooser.saveDialogTitleText"));
  }

  private boolean showChooser(String defaultTitle)
  {
    setTitle(m_title != null ? m_title : defaultTitle);
    setLocationRelativeTo(getOwner());
    setVisible(true);
    // Read after the modal dialog returns, so this reflects the approve, cancel or window close.
    return m_chooserPanel.isApproved();
  }

  public String getMapName()
  {
    return m_chooserPanel.getMapName();
  }

  public void setMapName(String mapName)
  {
    m_chooserPanel.setMapName(mapName);
  }

  public MapDefContainer getMapDefContainer()
  {
    return m_chooserPanel.getMapDefContainer();
  }

  /**
   * Paths inside a saved map are written as they are, not relative to its directory.
   */
  public boolean isRelativePath()
  {
    // Always false.
    return false;
  }
}
