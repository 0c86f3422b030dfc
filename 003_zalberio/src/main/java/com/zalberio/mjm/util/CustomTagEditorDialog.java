package com.zalberio.mjm.util;

import com.zalberio.beans.util.OKCancelPanel;
import com.zalberio.util.ControlsUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A dialog hosting a custom tag editor
 */

public class CustomTagEditorDialog extends JDialog {

    /**
     * Pool of hidden dialogs; a dialog is reused only for the owner it was built with.
     */
    private static Stack m_dialogs = new Stack();

    private boolean m_bApproved = false; // false unless OK is clicked

    private OKCancelPanel m_buttonsPanel;

    /**
     * Private so that instances come only from getDialog and return to the pool through hide.
     */
    private CustomTagEditorDialog(Dialog owner) {

        super(owner, true); // modal

        m_buttonsPanel = new OKCancelPanel();
        try {
            m_buttonsPanel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    // Compares by reference, so this works only while the OK/Cancel panel passes
                    // the interned literal "ok" as its command.
                    m_bApproved = (event.getActionCommand() == "ok");
                    hide();
                }
            });
        }
        catch (TooManyListenersException tmle) {
            tmle.printStackTrace(); // has no listener yet: should not happen
        }
    }

    /**
     * Pops a hidden dialog when one of the same owner is on top, otherwise builds a new one.
     */
    public static CustomTagEditorDialog getDialog(Dialog owner) {

        CustomTagEditorDialog result = null;

        if (m_dialogs.empty() || ((CustomTagEditorDialog) m_dialogs.peek()).getOwner() != owner) {
            result = new CustomTagEditorDialog(owner);
            result.setResizable(false);
        }
        else {
            result = (CustomTagEditorDialog) m_dialogs.pop();
        }

        return result;
    }

    public void hide() {
        super.hide();
        // Every hide pushes the dialog onto the pool; hiding the same dialog twice puts it in the
        // pool twice.
        m_dialogs.push(this); // return the dialog to the pool for reuse
    }

    /**
     * Blocks until the modal dialog is closed, then returns true only if OK was clicked.
     */
    public boolean showEditor(CustomTagEditor editor) {

        JPanel bordered = new JPanel(new BorderLayout());
        bordered.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        bordered.add(editor, BorderLayout.CENTER);
        bordered.add(m_buttonsPanel, BorderLayout.SOUTH);
        setContentPane(bordered);

        setTitle(editor.getCaption());
        pack();

        ControlsUtil.centerComponentOnOwner(getOwner(), this);
        m_bApproved = false; // a reused dialog closed with the window button is not approved
        show();

        return m_bApproved;
    }
}
