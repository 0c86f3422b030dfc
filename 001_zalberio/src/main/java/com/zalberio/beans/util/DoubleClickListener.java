/*
 * Turns mouse clicks into one abstract callback that subclasses implement, called only when the
 * click count is exactly two.
 */
package com.zalberio.beans.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener that reports double clicks.
 */
public abstract class DoubleClickListener extends MouseAdapter {

  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2) {
      mouseDoubleClicked(e);
    }
  }

  public abstract void mouseDoubleClicked(MouseEvent e);
}
