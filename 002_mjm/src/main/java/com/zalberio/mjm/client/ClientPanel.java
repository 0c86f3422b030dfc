package com.zalberio.mjm.client;

import com.zalberio.beans.util.MessageArea;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Base class for the client's tabs. Panels are created with Class.forName(...).newInstance(), so
 * each subclass needs a public no-argument constructor.
 */
public abstract class ClientPanel extends JPanel {

    /**
     * The services required by this panel.
     */
    private int requiredServices = 0;

    /**
     * The mnemonic (key shortcut) for this tab.
     */
    private int mnemonic = 0;

    public ClientPanel() {
    }

    public ClientPanel(String name) {
        this.setName(name);
    }

    public ClientPanel(String name, int requiredServices) {
        this.setName(name);
        this.setRequiredServices(requiredServices);
    }

    public ClientPanel(String name, int requiredServices, int mnemonic) {
        this.setName(name);
        this.setRequiredServices(requiredServices);
        this.setMnemonic(mnemonic);
    }

    public void setRequiredServices(int requiredServices) {
        this.requiredServices = requiredServices;
    }

    public int getRequiredServices() {
        return this.requiredServices;
    }

    public void setMnemonic(int mnemonic) {
        this.mnemonic = mnemonic;
    }

    public int getMnemonic() {
        return this.mnemonic;
    }

    /**
     * Override (if necessary) to report whether or not the tab has unsaved changes
     */
    public boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * Override to return the save changes dialog prompt
     */
    public String getSavePrompt() {
        return null;
    }

    /**
     * Override to process unsaved changes
     */
    public boolean processUnsavedChanges() {
        // MJMClient keeps its frame open when this returns false.
        return true;
    }

    /**
     * Called once the panel has been added to the tabbed pane.
     */
    public abstract void finishInitializing();

    /**
     * Call to display a default message inside the panel.
     */
    public void displayPlaceHolder(String msg) {
        // Replaces the panel's layout, so call it on an empty panel only.
        this.setLayout(new GridBagLayout());
        JTextComponent msgArea = new MessageArea(true);
        msgArea.setText(msg);
        this.add(msgArea,
               new GridBagConstraints(
                     0, 0, // gridx, gridy
                     1, 1,  // gridwidth, gridheight
                     50.0, 50.0,  // weightx, weighty
                     GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  // anchor, fill
                     new Insets(50, 50, 50, 50),  // insets
                     50, 50));  // ipadx, ipady
    }

}
