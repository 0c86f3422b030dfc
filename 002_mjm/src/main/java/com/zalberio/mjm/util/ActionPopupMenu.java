/*
 * Popup menu that labels each item added from an action with the action's short description
 * instead of its name.
 */
package com.zalberio.mjm.util;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

  public class ActionPopupMenu extends JPopupMenu
  {
    public JMenuItem add(Action a)
    {
      JMenuItem item = super.add(a);
      item.setText((String)a.getValue(Action.SHORT_DESCRIPTION));

      return item;
    }
  }
