/*
 * Extends the attribute form with one NestedTagPanel per nested tag widget, stacked vertically
 * below the attributes, and makes both update passes also refresh or read each nested panel after
 * the attribute controls.
 */
package com.zalberio.mjm.util;

import com.zalberio.jsptags.TagHandler;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class DefaultNestedTagEditor extends DefaultCustomTagEditor {

    private List m_tags;

    private List m_nestedTagPanels = new ArrayList();

    public void updateViewFromModel() {
        super.updateViewFromModel();
        NestedTagPanel tagUI;
        for (Iterator it = m_nestedTagPanels.iterator(); it.hasNext();) {
            tagUI = (NestedTagPanel) it.next();
            tagUI.updateView();
        }
    }

    public void updateModelFromView() {
        super.updateModelFromView();
        NestedTagPanel tagUI;
        for (Iterator it = m_nestedTagPanels.iterator(); it.hasNext();) {
            tagUI = (NestedTagPanel) it.next();
            tagUI.updateModel();
        }
    }

    public void setTags(List tags) {

        m_tags = tags;

        JPanel tagsPanel = new JPanel();

        tagsPanel.setLayout(new BoxLayout(tagsPanel, BoxLayout.Y_AXIS));

        CustomTagWidget curWidget;
        NestedTagPanel tagUI;
        // Panels are added in list order, each followed by a 10-pixel gap, and are also kept in
        // m_nestedTagPanels so the update methods reach them.
        for (Iterator it = m_tags.iterator(); it.hasNext();) {
            curWidget = (CustomTagWidget) it.next();
            // the selectable nested tag context marks the nested tag as optional
            boolean isOptional = (curWidget.getAllowedContext() & TagHandler.CONTEXT_SELECTABLE_NESTEDTAG) == TagHandler.CONTEXT_SELECTABLE_NESTEDTAG;
            tagUI = new NestedTagPanel(curWidget, isOptional);
            m_nestedTagPanels.add(tagUI);
            tagsPanel.add(tagUI);
            tagsPanel.add(Box.createVerticalStrut(10));
        }
        // Placed SOUTH so it sits below the attribute panel that setTagAttributes puts NORTH in
        // the BorderLayout.
        add(tagsPanel, BorderLayout.SOUTH);
    }

    /**
     * Returns the live list of panels, in the order of the tags given to setTags.
     */
    public List getTagPanels() {
        return m_nestedTagPanels;
    }

}
