/*
 * Supplies the texts shown by the beans.util controls as a list resource bundle, keyed by the
 * names those controls look up.
 */
package com.zalberio.beans.util;

import java.util.ListResourceBundle;

/**
 * Strings of the beans.util controls.
 */
public class BeansUtilStrings extends ListResourceBundle {

  private static final Object[][] contents = {
    { "minus_sign", "-" },
    { "chooser.button.add", "Add >" },
    { "chooser.button.remove", "< Remove" },
    { "chooser.button.up", "Up" },
    { "chooser.button.down", "Down" },
  };

  protected Object[][] getContents() {
    return contents;
  }
}
