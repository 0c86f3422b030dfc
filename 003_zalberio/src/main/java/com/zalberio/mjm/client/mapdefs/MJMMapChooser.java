package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.util.MapDefChooser;
import com.zalberio.beans.util.MapDefChooserPanel;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * An adapter class for the MapDefChooser bean.
 * <p>Derived from com.zalberio.beans.util.MapDefChooser
 */
public class MJMMapChooser extends MapDefChooser {
  
  /**
   * Holds the name to save under; it stays null until setSaveName is called.
   */
  private String m_saveName = null;


  /**
   * Creates the chooser dialog with a dialog owner and title.
   */
  public MJMMapChooser(Dialog owner, String title) {
    super(owner, title);
  }

  /**
   * Creates the chooser dialog with a frame owner and title.
   */
  public MJMMapChooser(Frame owner, String title) {
    super(owner, title);
  }
     
    /**
     * Creates and returns a MapDefChooserPanel to be used in a JDialog.
     */
  protected MapDefChooserPanel createChooserPanel() {
    // Supplies the MJM panel, which adds the recent maps and named resources tabs, in place of the
    // base panel.
    return new MJMMapChooserPanel(this, m_propsDir);
  }

  /**
   * Sets the name to save to.
   */
  public void setSaveName(String saveName) {
    m_saveName = saveName;
  }
  
  /**
   * Returns the name that we are to save
   */
  public String getSaveName() {
    return m_saveName;
  }

}
