package com.zalberio.mjm.client;

import com.zalberio.beans.addlayer.AddLayerWizard;
import com.zalberio.mapj.DataLayer;
import com.zalberio.mjm.client.filechooser.MJMFileChooser;
import com.zalberio.mjm.client.mapdefs.MJMAddLayerWizard;
import com.zalberio.mjm.util.MJMFileFilter;
import com.zalberio.util.ControlsFactory;

import java.awt.Window;

import javax.swing.JFileChooser;

/**
 * This class provides the default implementation of the MJM controls
 * factory.
 */
public class MJMControlsFactory extends ControlsFactory
{
  /**
   * Creates a  file chooser  with a null file filter.  The user can browse
   * directories on the server as well as the client using this MJM-specific
   * file chooser.
   *
   * @return the MJM-specific JFileChooser.
   */
  public JFileChooser createFileChooser()
  {
    // The chooser has no file filter, so every file is listed.
    return new MJMFileChooser();
  }

  /**
   * Creates a  file chooser  with a file filter containing the specified
   * file extensions and  description. The user can browse
   * directories on the server as well as the client using this MJM-specific
   * file chooser.
   * @param fileExtensions - an array of file extension strings; each
   * string should include the dot, such as ".mbg"
   * @param description The description to be set for the filter.
   * @return the MJM-specific JFileChooser.
   */
  public  JFileChooser createFileChooser(String[] fileExtensions, String description)
  {
    // The filter is both added to the choosable list and selected, so it is active as soon as the
    // chooser opens.
    MJMFileChooser fileChooser = new MJMFileChooser();
    MJMFileFilter filter =
        new MJMFileFilter(fileExtensions, description);
    fileChooser.addChoosableFileFilter(filter);
    fileChooser.setFileFilter(filter);
    return fileChooser;
  } 

  /**
   * Creates a new MJMAddLayerWizard.
   */
  public AddLayerWizard createAddLayerWizard(Window parent) throws Exception
  {
    return new MJMAddLayerWizard(parent);
  }
  
  /**
   * Creates a new MJMAddLayerWizard for editing the display properties
   * of a DataLayer.
   */
  public AddLayerWizard createEditLayerWizard(
    Window parent,
    DataLayer dataLayer) throws Exception
  {
     // Passing the existing DataLayer opens the wizard on that layer's settings instead of for a
     // new layer.
     return new MJMAddLayerWizard(parent,dataLayer);
  }
}
