package com.zalberio.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Small Swing helpers shared by the client's windows.
 */
public class ControlsUtil {

  private ControlsUtil() {
  }

  /**
   * Returns the window that holds the component, or null.
   */
  public static Window getWindowAncestor(Component c) {
    return SwingUtilities.getWindowAncestor(c);
  }

  /**
   * Centres the window on its owner; with a null owner it is centred on the screen.
   */
  public static void centerComponentOnOwner(Component owner, Window c) {
    // With a null owner, Swing centres the window on the screen.
    c.setLocationRelativeTo(owner);
  }

  /**
   * Returns the label font in the given style (Font.PLAIN, BOLD, ITALIC).
   */
  public static Font getFont(int style) {
    return getLabelFont().deriveFont(style);
  }

  /**
   * Returns the label font in the given style and point size.
   */
  public static Font getFont(int style, float size) {
    // The size is a float. deriveFont with an int alone would take it as a style.
    return getLabelFont().deriveFont(style, size);
  }

  private static Font getLabelFont() {
    Font f = UIManager.getFont("Label.font");
    // The fallback is Dialog, plain, 12 points, used when the look and feel gives no label font.
    return (f != null) ? f : new Font("Dialog", Font.PLAIN, 12);
  }
}
