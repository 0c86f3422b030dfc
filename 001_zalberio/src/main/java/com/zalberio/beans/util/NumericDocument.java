/*
 * Limits a Swing text document to text that parses as an int. Each insert is checked against the
 * whole text it would produce, and a rejected insert leaves the document unchanged, with a beep
 * unless silent is set. The three flags are read on every insert, so the setters take effect on
 * the next keystroke.
 */
package com.zalberio.beans.util;

import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** 
 *
 * PlainDocument for use with integer-value text fields
 */
public class NumericDocument extends PlainDocument {
   
   /**
    * Supplies the minus-sign text that a lone-sign insert is compared with; a failed lookup at
    * insert time is caught like a parse error and rejects the insert.
    */
   private static final ResourceBundle resources = ResourceBundle.getBundle("com.zalberio.beans.util.BeansUtilStrings");
   
   private boolean allowNegative;
   private boolean allowBlank;
   private boolean silent;
   
   public NumericDocument() {
      this(false, false, false);
   }
   
   public NumericDocument(boolean allowNegative) {
      this(allowNegative, false, false);
   }
   
   public NumericDocument(boolean allowNegative, boolean allowBlank) {
      this(allowNegative, allowBlank, false);
   }
   
   public NumericDocument(boolean allowNegative, boolean allowBlank, boolean silent) {
      super();
   
      this.allowNegative = allowNegative;
      this.allowBlank = allowBlank;
      this.silent = silent;
   }
   
   public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
      // With allowBlank, an empty insert returns early. Otherwise it goes on to parsing, which
      // beeps only when the document is also empty, since "" is not an Integer.
      if (allowBlank && str != null && str.length() < 1)
         return;
      try {
         // A lone minus sign is accepted when negatives are allowed; otherwise the whole text with
         // the insert in place must parse as an Integer.
         String text = super.getText(0,offset) + str + super.getText(offset, getLength() - offset);
         // Text that new Integer cannot parse throws into the catch. That includes letters and
         // values past the int range such as 2147483648. For example, inserting "a" into "12" at
         // offset 1 gives "1a2" and is refused.
         if (text.equals(resources.getString("minus_sign")) && allowNegative);
         else if ((new Integer(text).intValue() < 0) && !allowNegative)
            throw new NumberFormatException();
      } catch (Exception e) {
         if (!silent)
            Toolkit.getDefaultToolkit().beep();
         return;
      }
      super.insertString(offset, str,attr);
   }
   
   public void setAllowNegative(boolean allowNegative) {
      this.allowNegative = allowNegative;
   }
   
   public void setAllowBlank(boolean allowBlank) {
      this.allowBlank = allowBlank;
   }
   
   public void setSilent(boolean silent) {
      this.silent = silent;
   }
}
