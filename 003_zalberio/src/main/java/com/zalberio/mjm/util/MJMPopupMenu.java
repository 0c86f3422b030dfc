package com.zalberio.mjm.util;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MJMPopupMenu
    extends JPopupMenu {
    /**
     * Ensure the text in the menu is consistent with the description set by
     * the action.
     *
     * @param inAction the action to install
     */
    public JMenuItem add(Action inAction) {
        JMenuItem mi = super.add(inAction);
        // The short description replaces the action's name as the menu text, so every installed
        // action needs a SHORT_DESCRIPTION.
        mi.setText( (String)inAction.getValue(Action.SHORT_DESCRIPTION));
        return mi;
    }
}
