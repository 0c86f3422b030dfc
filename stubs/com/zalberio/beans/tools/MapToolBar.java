// Stand-in for the map beans' tool bar: a JToolBar that hooks its actions to the VisualMapJ beside it.
package com.zalberio.beans.tools;

import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.mapj.LayersChangeListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * A tool bar for a map view. Once it is added to a container that holds a
 * VisualMapJ, every action added before or after is hooked to that map: map tools
 * and ViewEntireLayer get the view, a LayersChangeListener is registered with its
 * MapJ and a PropertyChangeListener with the view.
 */
public class MapToolBar extends JToolBar implements HierarchyListener {

    private List m_actions;
    private VisualMapJ m_vmapj;

    /**
     * @param actions the list the added actions are kept in
     */
    public MapToolBar(List actions) {
        m_actions = (actions == null) ? new ArrayList() : actions;
        addHierarchyListener(this);
    }

    public JButton add(Action a) {
        JButton b = super.add(a);
        m_actions.add(a);
        if (m_vmapj != null) {
            hook(a);
        }
        return b;
    }

    public void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
            findMap();
        }
    }

    private void findMap() {
        Container parent = getParent();
        if (m_vmapj != null || parent == null) {
            return;
        }
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof VisualMapJ) {
                m_vmapj = (VisualMapJ) children[i];
                for (int j = 0; j < m_actions.size(); j++) {
                    hook((Action) m_actions.get(j));
                }
                return;
            }
        }
    }

    private void hook(Action a) {
        if (a instanceof MapTool) {
            ((MapTool) a).setVisualMapJ(m_vmapj);
        }
        if (a instanceof ViewEntireLayer) {
            ((ViewEntireLayer) a).setVisualMapJ(m_vmapj);
        }
        if (a instanceof LayersChangeListener) {
            m_vmapj.getMapJ().addLayersChangeListener((LayersChangeListener) a);
        }
        if (a instanceof PropertyChangeListener) {
            m_vmapj.addPropertyChangeListener((PropertyChangeListener) a);
        }
    }
}
