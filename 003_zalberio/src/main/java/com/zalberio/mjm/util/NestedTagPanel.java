/*
 * Shows one custom tag as a two-column row: a check box with the tag name, or a plain label when
 * selection is not allowed, plus an edit button when the tag's editor has attributes. The selected
 * flag is a model kept apart from the check box: updateModel copies the box into it, while
 * updateView and setSelected push it back. A label always counts as selected. The edit button
 * opens the tag's editor in a shared dialog and writes the view back to the model only when the
 * dialog reports acceptance.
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

public class NestedTagPanel
    extends JPanel {

	/** Localized strings */
    private static final ResourceBundle m_rb = ResourceBundle.getBundle(
        "com.zalberio.mjm.MJMStrings");
    private static final String NO_EDITOR_TITLE = m_rb.getString(
    	"tags.no_editor.title");
    private static final String NO_EDITOR_MSG = m_rb.getString(
    	"tags.no_editor.msg");
    private static final String EDIT_BUTTON_TITLE = m_rb.getString(
        "tags.nestedpanel.editbutton.title");

    private CustomTagWidget m_tag;
    private JButton m_editButton;
    /**
     * Starts true, so a new panel reports selected until updateModel or setSelected changes it,
     * whatever the check box shows.
     */
    private boolean m_selected = true;
    private JComponent m_control;

    public NestedTagPanel(CustomTagWidget inTag, boolean inSelectAllowed) {
        m_tag = inTag;

        setLayout(new GridLayout(1, 2, 5, 3));

        // check box or label for the tag name
        if (inSelectAllowed) {
            m_control = new JCheckBox(m_tag.getName());
            ( (JCheckBox)m_control).addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent inEvt) {
                    // The button exists only when the tag has attributes, so this same test keeps
                    // toggling the box from touching a null button.
                    if (m_tag.getEditor().getTagAttributes().size() > 0) {
                        m_editButton.setEnabled( ( (JCheckBox)m_control).isSelected());
                    }
                }
            });
        }
        else {
            m_control = new JLabel(m_tag.getName());
        }
        add(m_control);

        // add edit button if tag has attributes
        if (m_tag.getEditor().getTagAttributes().size() > 0) {
            m_editButton = new JButton(EDIT_BUTTON_TITLE);
            // Enabled only while the tag is selected; a label counts as selected.
            m_editButton.setEnabled(!(m_control instanceof JCheckBox) || ((JCheckBox)m_control).isSelected());
            m_editButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent inEvent) {
                    editWidget(m_tag.getEditor());
                }
            });
            add(m_editButton);
        }

    }

    /**
     * Shows the given tag editor in a dialog, or a warning if there is no editor
     */

    private void editWidget(CustomTagEditor inEditor) {
        if (inEditor != null) {

            // The top-level ancestor is cast to Dialog, so the panel must sit inside a Dialog when
            // the edit button is pressed.
            CustomTagEditorDialog td = CustomTagEditorDialog.getDialog( (
                Dialog)this.getTopLevelAncestor());
            // Loads the model into the editor first; if the dialog is not accepted, the model is
            // left unchanged.
            inEditor.updateViewFromModel();
            if (td.showEditor(inEditor)) {
                inEditor.updateModelFromView();
            }
        }
        else {
            JOptionPane.showMessageDialog(NestedTagPanel.this,
                                          NO_EDITOR_MSG,
                                          NO_EDITOR_TITLE,
                                          JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Only a check box can show the flag; a label has no state to update.
     */
    public void updateView() {
        if (m_control instanceof JCheckBox) {
            ( (JCheckBox)m_control).setSelected(m_selected);
        }

    }

    public void updateModel() {
        if (m_control instanceof JCheckBox) {
            m_selected = ( (JCheckBox)m_control).isSelected();
        }
        else if (m_control instanceof JLabel) {
            // A label has no off state, so a tag that cannot be selected always reads as selected.
            m_selected = true;
        }

    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean inSelected) {
        m_selected = inSelected;
        updateView();
    }

    public CustomTagWidget getTag() {
        return m_tag;
    }
}
