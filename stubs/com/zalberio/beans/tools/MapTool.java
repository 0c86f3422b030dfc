// Stand-in for the map beans' tool base: an Action that, once chosen, receives the mouse events of its VisualMapJ.
package com.zalberio.beans.tools;

import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.util.DoublePoint;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A map tool. Performing the action makes it the current tool of its VisualMapJ.
 * A left click, unless a subclass does more, shows that the tool selected nothing
 * at the clicked map point.
 */
public abstract class MapTool extends AbstractAction implements MouseListener, MouseMotionListener {

    private VisualMapJ m_vmapj;

    protected MapTool(String description, String icon) {
        putValue(SHORT_DESCRIPTION, description);
        putValue(SMALL_ICON, IconFactory.create(icon, getClass()));
    }

    public void setVisualMapJ(VisualMapJ vmapj) {
        m_vmapj = vmapj;
    }

    public VisualMapJ getVisualMapJ() {
        return m_vmapj;
    }

    public void actionPerformed(ActionEvent e) {
        if (m_vmapj != null) {
            m_vmapj.setMapTool(this);
        }
    }

    /**
     * @return the map point under the mouse, in the numeric coordinate system
     */
    protected DoublePoint toNumeric(MouseEvent e) {
        return m_vmapj.toNumeric(e.getX(), e.getY());
    }

    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            DoublePoint p = toNumeric(e);
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(3);
            JOptionPane.showMessageDialog(m_vmapj,
                "No features selected at (" + nf.format(p.x) + ", " + nf.format(p.y) + ").",
                (String) getValue(SHORT_DESCRIPTION), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
