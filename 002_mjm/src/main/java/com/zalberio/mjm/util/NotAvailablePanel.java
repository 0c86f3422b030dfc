/*
 * Panel named "NotAvailable" that shows one localized message from the MJMStrings bundle in a
 * MessageTextArea laid out by a GridBagLayout.
 */
package com.zalberio.mjm.util;

import com.zalberio.beans.util.MessageTextArea;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

  public class NotAvailablePanel extends JPanel
  {
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");
        
    public NotAvailablePanel()
    {
      setName("NotAvailable");
      setLayout(new GridBagLayout());
      
      JTextComponent textArea = new MessageTextArea(true);
      textArea.setText(bundle.getString("client.msg.not_available_if_remote"));
      // The only cell fills horizontally, has a 50-pixel margin on each side, and gets 50 pixels
      // of internal padding added to its width and height.
      this.add(textArea, new GridBagConstraints(0, 0, 1, 1, 50, 50,
          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
          new Insets(50, 50, 50, 50), 50, 50));
    }
  }
