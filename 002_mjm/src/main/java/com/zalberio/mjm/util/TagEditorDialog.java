/*
 * Modal dialog that shows a CustomTagEditor above a DialogButtonPanel and reports whether the user
 * confirmed. Each hidden dialog is pushed onto a shared static stack. Callers obtain a dialog
 * through getDialog, which reuses the top dialog when its owner matches, and then call showEditor.
 */
package com.zalberio.mjm.util;

import com.zalberio.beans.util.DialogButtonPanel;
import com.zalberio.util.ComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

  public class TagEditorDialog extends JDialog
  {
    // Hidden dialogs kept for reuse
    private static Stack dialogStack = new Stack();
    private boolean confirmed = false;
    private DialogButtonPanel buttonPanel = new DialogButtonPanel();
    
    private TagEditorDialog(Dialog owner)
    {
      super(owner, true);

      try
      {
        buttonPanel.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              // Only an action command identical to "ok" confirms, and any other button counts as
              // a cancel. Both paths hide the dialog, which returns it to the stack.
              confirmed = ((e.getActionCommand() == "ok") ? true : false);
              hide();
            }

          });
      }
      catch (TooManyListenersException tmle)
      {
        tmle.printStackTrace();
      }
    }
    
    /**
     * Reuses a hidden dialog if one of the same owner is waiting on top; otherwise creates one
     * for this owner.
     */
    public static TagEditorDialog getDialog(Dialog owner)
    {
      TagEditorDialog dialog;
      
      // Only the top entry is checked, so a free dialog for this owner that sits beneath one with
      // another owner is not found, and a new dialog is created.
      if (dialogStack.empty() || ((TagEditorDialog)dialogStack.peek()).getOwner() != owner)
      {
        dialog = new TagEditorDialog(owner);
        dialog.setResizable(false);
      }
      else
      {
        dialog = (TagEditorDialog)dialogStack.pop();
      }

      return dialog;
    }

    public void hide()
    {
      super.hide();
      dialogStack.push(this);
    }
        
    public boolean showEditor(CustomTagEditor editor)
    {
      JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout());
      contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      contentPanel.add(editor, BorderLayout.CENTER);
      contentPanel.add(buttonPanel, BorderLayout.SOUTH);
      setContentPane(contentPanel);
      setTitle(editor.getCaption());
      pack();
      ComponentUtils.centerComponentOnOwner(getOwner(), this);
      // Cleared for a reused dialog, so closing it with the window button is not a confirmation.
      confirmed = false;
       // Because the dialog is modal, show blocks until the listener hides it, so confirmed holds
       // the user's choice here.
       show();
      
      return confirmed;
    }
  }
