/*
 * Shows a single localized message from the MJMStrings bundle in a GridBagLayout panel named
 * "NotAvailable".
 */
package com.zalberio.mjm.util;

import com.zalberio.beans.util.MultilineLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public class NotAvailablePanel
    extends JPanel {
   
	private static final ResourceBundle m_rb = ResourceBundle.getBundle(
        "com.zalberio.mjm.MJMStrings");
    
    public NotAvailablePanel() {
        setName("NotAvailable");
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

        MultilineLabel label = new MultilineLabel(true);
        
        label.setText(m_rb.getString("client.msg.not_available_if_remote"));
        
        // Weights of 50 give the cell the spare space, and HORIZONTAL fill stretches the label
        // across it. The 50-pixel insets and padding keep a margin around the text.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 50, 50,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(50, 50, 50, 50), 50, 50);
        add(label, gbc);
    }
}
