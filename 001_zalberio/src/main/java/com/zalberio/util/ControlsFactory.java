package com.zalberio.util;

import com.zalberio.beans.addlayer.AddLayerWizard;
import com.zalberio.beans.addlayer.PageDataAccess;
import com.zalberio.beans.wizard.WizardPage;
import com.zalberio.mapj.DataLayer;
import com.zalberio.mjm.util.MJMFileFilter;

import java.awt.Window;

import javax.swing.JFileChooser;

/**
 * Factory for the controls that the map beans create: file choosers and the
 * add-layer wizards. This default implementation works on the local file system;
 * subclasses override it to browse elsewhere.
 */
public class ControlsFactory
{
  /** Final page name of the wizards made by this factory. */
  public static final String FINAL_PAGE = "FinalPage";

  public ControlsFactory()
  {
  }

  /**
   * Creates a local file chooser with no file filter.
   */
  public JFileChooser createFileChooser()
  {
    // This is the single place choosers are made, so an override also applies to the filtered
    // chooser below.
    return new JFileChooser();
  }

  /**
   * Creates a local file chooser whose selected filter accepts the given
   * extensions.
   * @param fileExtensions the extensions to accept
   * @param description the description of the filter
   */
  public JFileChooser createFileChooser(String[] fileExtensions, String description)
  {
    JFileChooser fileChooser = createFileChooser();
    MJMFileFilter filter = new MJMFileFilter(fileExtensions, description);
    // Adding the filter lists it among the choices; setFileFilter also makes it the selected one.
    fileChooser.addChoosableFileFilter(filter);
    fileChooser.setFileFilter(filter);
    return fileChooser;
  }

  /**
   * Creates a wizard that adds a new layer.
   */
  public AddLayerWizard createAddLayerWizard(Window parent) throws Exception
  {
    // FINAL_PAGE here must match the name of the page added by addFinalPage.
    AddLayerWizard wizard = new AddLayerWizard(parent, null, true, false, FINAL_PAGE);
    addFinalPage(wizard);
    return wizard;
  }

  /**
   * Creates a wizard that edits the given layer.
   */
  public AddLayerWizard createEditLayerWizard(Window parent, DataLayer dataLayer)
    throws Exception
  {
    AddLayerWizard wizard = new AddLayerWizard(parent, dataLayer, false, FINAL_PAGE);
    addFinalPage(wizard);
    return wizard;
  }

  /**
   * Adds the default final page: the data access settings, rendered locally.
   */
  private void addFinalPage(AddLayerWizard wizard)
  {
    // The final page offers only Finish and Back.
    wizard.addPage(new PageDataAccess(FINAL_PAGE, "Data Access", WizardPage.FINISH | WizardPage.BACK, null, null, null));
  }
}
