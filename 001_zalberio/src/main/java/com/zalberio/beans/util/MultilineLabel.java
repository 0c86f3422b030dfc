package com.zalberio.beans.util;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only, see-through text area that looks like a label and wraps its
 * text over several lines.
 */
public class MultilineLabel extends JTextArea
{
  /**
   * @param wrapWords true to break lines at word boundaries, false to break
   *  them at any character
   */
  public MultilineLabel(boolean wrapWords)
  {
    setEditable(false);
    setFocusable(false);
    // Not opaque, so the parent's background shows through like a label's. The label font matches
    // the labels around it.
    setOpaque(false);
    setBorder(null);
    setLineWrap(true);
    setWrapStyleWord(wrapWords);
    setFont(UIManager.getFont("Label.font"));
  }
}
