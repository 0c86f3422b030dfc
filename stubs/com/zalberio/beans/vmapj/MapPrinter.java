// Stand-in for the map bean's print action: prints the VisualMapJ through the Java print service.
package com.zalberio.beans.vmapj;

import com.zalberio.beans.tools.IconFactory;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Prints the map view on one page, scaled to fit.
 */
public class MapPrinter extends AbstractAction implements Printable {

    private Frame m_owner;
    private VisualMapJ m_vmapj;

    public MapPrinter(Frame owner, VisualMapJ vmapj) {
        m_owner = owner;
        m_vmapj = vmapj;
        putValue(SMALL_ICON, IconFactory.create("/images/print.gif", getClass()));
        putValue(SHORT_DESCRIPTION, "Print...");
    }

    public void actionPerformed(ActionEvent e) {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintable(this);
            if (job.printDialog()) {
                job.print();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(m_owner, ex.toString(), "Print", JOptionPane.ERROR_MESSAGE);
        }
    }

    public int print(Graphics g, PageFormat pf, int page) {
        if (page > 0 || m_vmapj.getWidth() == 0 || m_vmapj.getHeight() == 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        double scale = Math.min(pf.getImageableWidth() / m_vmapj.getWidth(),
                                pf.getImageableHeight() / m_vmapj.getHeight());
        g2.scale(scale, scale);
        m_vmapj.printAll(g2);
        return PAGE_EXISTS;
    }
}
