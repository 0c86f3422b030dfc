package com.zalberio.mjm.client.filechooser;

import com.zalberio.mjm.client.filechooser.swing.BasicDirectoryModel;
import com.zalberio.mjm.client.filechooser.swing.MetalFileChooserUI;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A UI object which provides standard GUI for file chooser and lists directories and files
 * through an MJMDirectoryModel.
 * 
 */

public class MJMFileChooserUI extends MetalFileChooserUI
{
  private MJMDirectoryModel m_model;
  private PropertyChangeListener propertyChangeListener = null;
  private AncestorListener ancestorListener = null;
  
  /**
   * Creates an instance of MJMFileChooserUI.
   */
  public MJMFileChooserUI()
  {
    // Passes no chooser; the parent UI is expected to get it when installed.
    super(null);
  }

  /**
   * Creates the initial MJMDirectoyModel to list directories and files
   */
  protected void createModel()
  {
    // The chooser replaces the default directory model so listings come from the server.
    m_model = new MJMDirectoryModel(getFileChooser());
  }

  /**
   * Returns the BasicDirectoryModel that lists directories and files
   */
  public BasicDirectoryModel getModel()
  {
    return m_model;
  }

  /**
   * Installs the property change listeners, an ancestor listener that focuses the approve button
   * and an Escape key action that cancels the selection.
   * 
   * @param fc the JFileChooser
   */
  protected void installListeners(JFileChooser fc)
  {
    propertyChangeListener = createPropertyChangeListener(fc);
    if (propertyChangeListener != null)
    {
      fc.addPropertyChangeListener(propertyChangeListener);
    }
    // The model listens for chooser property changes, such as a directory change, so it can
    // reload.
    fc.addPropertyChangeListener(getModel());
    ancestorListener = new AncestorListener()
    {
      public void ancestorAdded(AncestorEvent evt)
      {
        // Focuses the approve button each time the chooser is added to a visible hierarchy.
        JButton defaultButton = getApproveButton(getFileChooser());
        if (defaultButton != null)
        {
          defaultButton.requestFocus();
        }
      }

      public void ancestorRemoved(AncestorEvent evt)
      {
      }

      public void ancestorMoved(AncestorEvent evt)
      {
      }
    };
    fc.addAncestorListener(ancestorListener);
    Action cancelSelectionAction = new AbstractAction()
    {
      public void actionPerformed(ActionEvent ev)
      {
        getFileChooser().cancelSelection();
      }

      public boolean isEnabled()
      {
        return getFileChooser().isEnabled();
      }
    };
    // Escape cancels whenever focus is anywhere inside the chooser, and only while it is enabled.
    fc.registerKeyboardAction(cancelSelectionAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  /**
   * Removes all installed listeners by the MJMFileChooserUI
   * 
   * @param fc the JFileChooser
   */
  protected void uninstallListeners(JFileChooser fc)
  {
    if (propertyChangeListener != null)
    {
      fc.removePropertyChangeListener(propertyChangeListener);
    }
    fc.removePropertyChangeListener(getModel());
    // Removes the Escape binding registered in installListeners so a reinstalled UI does not add a
    // second one.
    fc.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    fc.removeAncestorListener(ancestorListener);
    ancestorListener = null;
  }

  /**
   * Returns the approve (Open or Save) button given the JFileChooser
   * @param fc the JFileChooser
   */
  protected JButton getApproveButton(JFileChooser fc)
  {
    return super.getApproveButton(fc);
  }
}
