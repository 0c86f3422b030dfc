package com.zalberio.beans.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * PlainDocument for use with decimal-value text fields: an insert is kept
 * only if the whole text is still a decimal number, or the start of one
 * ("-", ".", "-.").
 */
public class NumberFormatDocument extends PlainDocument {

  /**
   * Every part is optional, so "", "-", "." and "-." match; "1.2.3" and "+1" do not.
   */
  private static final String DECIMAL = "-?[0-9]*\\.?[0-9]*";

  public NumberFormatDocument() {
    super();
  }

  public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
    if (str == null)
      return;
    String text = getText(0, getLength());
    // Checks the text as it would be after the insert. For example, "12" with "." inserted at 1
    // gives "1.2", which is kept.
    String result = text.substring(0, offset) + str + text.substring(offset);
    if (!result.matches(DECIMAL)) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    super.insertString(offset, str, attr);
  }
}
