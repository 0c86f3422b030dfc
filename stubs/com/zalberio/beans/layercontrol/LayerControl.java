// Stand-in for the layer control bean: an Action opening a dialog that lists, adds, edits and removes the layers of the VisualMapJ beside it.
package com.zalberio.beans.layercontrol;

import com.zalberio.beans.addlayer.AddLayerWizard;
import com.zalberio.beans.tools.IconFactory;
import com.zalberio.beans.vmapj.VisualMapJ;
import com.zalberio.mapj.AbstractLayer;
import com.zalberio.mapj.DataLayer;
import com.zalberio.mapj.Layers;
import com.zalberio.util.ControlsFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the layers of a map, bottom layer first. Add runs the add-layer wizard of
 * the controls factory and adds its layer; Edit runs the edit wizard on the
 * selected layer; Remove deletes the selected layer. The map is the VisualMapJ
 * among the children of the parent container.
 */
public class LayerControl extends AbstractAction {

    private Container m_parent;
    private JDialog m_dialog;
    private DefaultListModel m_model = new DefaultListModel();
    private JList m_list = new JList(m_model);
    private JPanel m_addRemovePanel = new JPanel(new GridBagLayout());
    private JButton m_addButton = new JButton("Add...");
    private JButton m_removeButton = new JButton("Remove");
    private JButton m_editButton = new JButton("Edit...");
    private JButton m_closeButton = new JButton("Close");

    public LayerControl() {
        this(null);
    }

    /**
     * @param parent the container that holds the map
     */
    public LayerControl(Container parent) {
        m_parent = parent;
        putValue(SHORT_DESCRIPTION, "Layer Control...");
        putValue(SMALL_ICON, IconFactory.create("/images/layercontrol.gif", getClass()));
    }

    /**
     * @return the VisualMapJ among the parent's children, or null
     */
    public VisualMapJ getVisualMapJ() {
        if (m_parent != null) {
            Component[] children = m_parent.getComponents();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof VisualMapJ) {
                    return (VisualMapJ) children[i];
                }
            }
        }
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        if (e != null && e.getSource() == m_addButton) {
            addLayer();
        } else if (e != null && e.getSource() == m_editButton) {
            editLayer();
        } else if (e != null && e.getSource() == m_removeButton) {
            getVisualMapJ().getMapJ().getLayers().remove(getSelectedLayerIndex());
            refreshList();
        } else if (e != null && e.getSource() == m_closeButton) {
            m_dialog.setVisible(false);
        } else if (getVisualMapJ() != null) {
            if (m_dialog == null) {
                m_dialog = new JDialog(getFrame(), "Layer Control", true);
                buildDialog();
                m_dialog.pack();
            }
            refreshList();
            m_dialog.setLocationRelativeTo(m_parent);
            m_dialog.setVisible(true);
        }
    }

    /**
     * Builds the dialog: the layer list and, below it, the add/remove panel
     * (Add at gridx 0, Remove at 1, Edit at 2) and Close.
     */
    protected void buildDialog() {
        m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_list.setVisibleRowCount(getNumVisibleLayers());
        m_list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int index = getSelectedLayerIndex();
                if (index < 0) {
                    setButtonVisibility(false, null);
                } else {
                    setButtonVisibility(true, new FeatureLayerNode(getVisualMapJ().getMapJ().getLayers().get(index)));
                }
            }
        });
        JButton[] buttons = { m_addButton, m_removeButton, m_editButton };
        for (int i = 0; i < buttons.length; i++) {
            GridBagConstraints cons = new GridBagConstraints();
            cons.gridx = i;
            cons.gridy = 0;
            cons.fill = GridBagConstraints.BOTH;
            cons.insets = new Insets(2, 5, 2, 5);
            buttons[i].addActionListener(this);
            m_addRemovePanel.add(buttons[i], cons);
        }
        m_closeButton.addActionListener(this);
        setButtonVisibility(false, null);
        JPanel south = new JPanel(new BorderLayout());
        south.add(m_addRemovePanel, BorderLayout.CENTER);
        JPanel close = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        close.add(m_closeButton);
        south.add(close, BorderLayout.SOUTH);
        m_dialog.getContentPane().setLayout(new BorderLayout());
        m_dialog.getContentPane().add(new JScrollPane(m_list), BorderLayout.CENTER);
        m_dialog.getContentPane().add(south, BorderLayout.SOUTH);
    }

    /**
     * Enables the buttons that act on the selected layer.
     */
    protected void setButtonVisibility(boolean visible, LayerControlNode node) {
        m_removeButton.setEnabled(visible);
        m_editButton.setEnabled(visible && node.getLayer() instanceof DataLayer);
    }

    protected int getNumVisibleLayers() {
        return 6;
    }

    protected ControlsFactory getControlsFactory() {
        return new ControlsFactory();
    }

    /**
     * Called after the add-layer wizard is finished, before its layer is added; the map keeps its rendering here.
     */
    protected void setDefaultRendering(AddLayerWizard wizard, VisualMapJ visualMapJ) {
    }

    public Frame getFrame() {
        return JOptionPane.getFrameForComponent(m_parent);
    }

    public JPanel getAddRemovePanel() {
        return m_addRemovePanel;
    }

    /**
     * @return a detached copy of the map's layers
     */
    public Layers getLayersClone() {
        return (Layers) getVisualMapJ().getMapJ().getLayers().clone();
    }

    /**
     * @return the index in the map's layers of the selected layer, or -1
     */
    public int getSelectedLayerIndex() {
        return m_list.getSelectedIndex();
    }

    private void refreshList() {
        Layers layers = getVisualMapJ().getMapJ().getLayers();
        m_model.clear();
        for (int i = 0; i < layers.size(); i++) {
            m_model.addElement(layers.get(i).getName());
        }
    }

    private void addLayer() {
        try {
            AddLayerWizard wizard = getControlsFactory().createAddLayerWizard(getFrame());
            if (wizard.showWizard() && wizard.getLayer() != null) {
                setDefaultRendering(wizard, getVisualMapJ());
                getVisualMapJ().getMapJ().getLayers().add(wizard.getLayer());
                refreshList();
            }
        } catch (Exception ex) {
            showError(ex);
        }
    }

    private void editLayer() {
        int index = getSelectedLayerIndex();
        Layers layers = getVisualMapJ().getMapJ().getLayers();
        try {
            AddLayerWizard wizard = getControlsFactory().createEditLayerWizard(getFrame(), (DataLayer) layers.get(index));
            if (wizard.showWizard() && wizard.getLayer() != null) {
                layers.set(index, wizard.getLayer());
                refreshList();
            }
        } catch (Exception ex) {
            showError(ex);
        }
    }

    private void showError(Exception ex) {
        ex.printStackTrace();
        JOptionPane.showMessageDialog(m_dialog, ex.toString(), "Layer Control", JOptionPane.ERROR_MESSAGE);
    }
}
