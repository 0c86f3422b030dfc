// Stand-in for the map beans' add-theme action: themes are not available, and it says so.
package com.zalberio.beans.theme;

import com.zalberio.beans.tools.IconFactory;
import com.zalberio.beans.vmapj.VisualMapJ;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * The Add Theme action; this version has no themes.
 */
public class AddTheme extends AbstractAction {

    private Frame m_owner;
    private VisualMapJ m_vmapj;

    public AddTheme(Frame owner) {
        m_owner = owner;
        putValue(SHORT_DESCRIPTION, "Add Theme...");
        putValue(SMALL_ICON, IconFactory.create("/images/addtheme.gif", getClass()));
    }

    public void setVisualMapJ(VisualMapJ vmapj) {
        m_vmapj = vmapj;
    }

    public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(m_owner, "Themes are not available in this version.",
                                      "Add Theme", JOptionPane.INFORMATION_MESSAGE);
    }
}
