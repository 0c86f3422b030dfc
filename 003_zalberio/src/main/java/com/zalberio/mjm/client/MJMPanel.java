package com.zalberio.mjm.client;

import com.zalberio.beans.util.MultilineLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Generic panel that is placed in an instance of MJMClient.
 *
 */

public abstract class MJMPanel extends JPanel 
{

  /**
   * The MJMServiceType bits of the services the panel needs. Stored only; this class never
   * reads it.
   */
  private int m_requiredServices = 0;   
  /**
   * A value of 0 means no mnemonic: MJMClient skips setMnemonicAt when getMnemonic returns 0.
   */
  private int m_mnemonic = 0;

  public MJMPanel()
  {
  }

  public MJMPanel(String title)
  {
    setName(title);
  }

  public MJMPanel(String title, int requiredServices)
  {
    setName(title);
    setRequiredServices(requiredServices);
  }
  public MJMPanel(String title, int requiredServices, int mnemonic)
  {
    setName(title);
    setRequiredServices(requiredServices);
    setMnemonic(mnemonic);

  }
  
  public void setRequiredServices(int rs)
  {
    m_requiredServices = rs;
  }


  public int getRequiredServices()
  {
    return m_requiredServices;
  }

  public void setMnemonic(int mn)
  {
    m_mnemonic = mn;
  }

  public int getMnemonic()
  {
    return m_mnemonic;
  }



  /**
   * Returns true if the panel has unsaved changes and needs 
   * to prompt the user prior to the application closing.
   * The default is not to prompt the user.
   * @return true if the panel has unsaved changes, false
   *  otherwise.
   */  
  public boolean hasUnsavedChanges()
  {
    return false;
  }
  /**
   * Returns the prompt used for saving unsaved changes.
   * The default returns null.
   */  
  public String getSavePrompt() 
  {
    // A subclass that returns true from hasUnsavedChanges should also override this, because the
    // close dialog shows this text as its message.
    return null;
  }
  /**
   * Used to save the unsaved object that is being edited.
   * The default action is to simply return.
   * @return true if the changes were successfully saved,
   *  false otherwise.
   */  
  public boolean processUnsavedChanges()
  { 
    return true;
   
  }
  /**
   * Used to finish initializing the panel in a subclass
   * after it has been added to the client.
   */
  public abstract void finishInitializing();
  
  /**
   * Replaces the panel's layout with a GridBagLayout. Call it before adding other children, or
   * they will be laid out by this grid.
   */
  public void displayPlaceHolder(
    String message)
  {
    setLayout(new GridBagLayout());
    MultilineLabel label = new MultilineLabel(true);
    label.setText(message);
    // Centred in one cell with 50-pixel insets and 50-pixel internal padding, stretched
    // horizontally.
    add(label, new GridBagConstraints(0, 0, 1, 1, 50.0, 50.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(50, 50, 50,50 ),
    50, 50));
  }


}
