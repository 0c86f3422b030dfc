// Stand-in for the add-layer wizard's data access page: shows where the layer's data is read and rendered.
package com.zalberio.beans.addlayer;

import com.zalberio.beans.wizard.WizardPage;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The data access settings of a new layer: rendered by the map servlet at the
 * given URL, or locally when there is none.
 */
public class PageDataAccess extends WizardPage {

    public PageDataAccess(String name, String title, int type, String nextPage, String prevPage, String mxtjServletURL) {
        super(name, title, type);
        setNextPageName(nextPage);
        setPreviousPageName(prevPage);
        setLayout(new BorderLayout());
        add(new JLabel((mxtjServletURL == null) ? "The layer is read and rendered locally."
                       : "The layer is read and rendered through " + mxtjServletURL + "."),
            BorderLayout.NORTH);
    }
}
