/*
 * Builds one row for a custom tag: its name as a check box or label, plus an edit button when its
 * editor has attributes. The selected field is the model and the check box is the view.
 * TagListPanel calls updateView and updateModel on each entry to copy between them. The edit
 * button opens the editor in a pooled TagEditorDialog and keeps its changes only on confirmation.
 */
package com.zalberio.mjm.util;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

  /**
   * Panel for display/selection of a single custom tag
   */

  public class TagEntryPanel extends JPanel
  {
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
    private static final String noEditorTitle =
        bundle.getString("tags.no_editor.title");
    private static final String noEditorMessage =
        bundle.getString("tags.no_editor.msg");
    private static final String editButtonTitle =
        bundle.getString("tags.nestedpanel.editbutton.title");
    private CustomTagWidget tag;
    private JButton editButton;
    /**
     * Starts true, so the tag counts as selected until updateModel reads an unchecked box or
     * setSelected changes it.
     */
    private boolean selected = true;
    private JComponent control;
    
    public TagEntryPanel(CustomTagWidget tag, boolean checkable)
    {
      this.tag = tag;
      setLayout(new GridLayout(1, 2, 5, 3));
      
      if (checkable)
      {
        control = new JCheckBox(this.tag.getName());
        ((JCheckBox)control).addItemListener(new ItemListener()
            {
              public void itemStateChanged(ItemEvent e)
              {
                // This uses the same test that creates editButton, so the button exists whenever
                // it is toggled here.
                if (TagEntryPanel.this.tag.getEditor().getTagAttributes().size() > 0)
                  editButton.setEnabled(((JCheckBox)control).isSelected());
              }

            });
      }
      else
        control = new JLabel(this.tag.getName());
        
      add(control);

      if (this.tag.getEditor().getTagAttributes().size() > 0)
      {
        editButton = new JButton(editButtonTitle);
        // Enabled only while the tag is checked; a label counts as checked.
        editButton.setEnabled(!(control instanceof JCheckBox) || ((JCheckBox)control).isSelected());
        editButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              openEditor(TagEntryPanel.this.tag.getEditor());
            }
          });
        add(editButton);
      }
    }
    
    private void openEditor(final CustomTagEditor editor)
    {
      if (editor != null)
      {
        // The top-level ancestor must be a Dialog, because the cast fails for any other window.
        final TagEditorDialog dialog =
            TagEditorDialog.getDialog((Dialog)getTopLevelAncestor());

        // Refreshes the editor's view from its model before showing it. The view is written back
        // to the model only when the dialog is confirmed below.
        editor.updateViewFromModel();

        if (dialog.showEditor(editor))
        {
          editor.updateModelFromView();
        }
      }
      else
      {
        JOptionPane.showMessageDialog(this, noEditorMessage, noEditorTitle,
                                      JOptionPane.WARNING_MESSAGE);
      }
    }
        
    public void updateView()
    {
      if (control instanceof JCheckBox)
        ((JCheckBox)control).setSelected(selected);
    }
    
    public void updateModel()
    {
      // A label has no unchecked state, so its entry always reads as selected.
      if (control instanceof JCheckBox)
        selected = ((JCheckBox)control).isSelected();
      else if (control instanceof JLabel)
        selected = true;
    }

    public boolean isSelected()
    {
      return selected;
    }

    public void setSelected(boolean selected)
    {
      this.selected = selected;
      // A check box takes the new value at once. A label ignores it, but isSelected still returns
      // the value until updateModel resets it to true.
      updateView();
    }
    
    public CustomTagWidget getTag()
    {
      return tag;
    }
  }
