/*
 * Shows the resources of one context as a single-selection list above a read-only text area that
 * prints the XML of the selected resource. setResources fills the list and keeps the context that
 * valueChanged later uses to look each selected name up, while the owning explorer reads the list
 * and its selection through getList and getSelectedResource.
 */
package com.zalberio.jndi.namedres.explorer;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * The resources of a context: their names, and the XML of the selected one.
 */
public class DefaultResourcesPanel extends JPanel implements ListSelectionListener {

    private static final ResourceBundle m_rb =
        ResourceBundle.getBundle("com.zalberio.jndi.namedres.NamedResourceStrings");

    DefaultListModel m_model = new DefaultListModel();

    private JList m_list = new JList(m_model);

    private JTextArea m_text = new JTextArea(8, 30);

    /**
     * The context the listed names belong to, set only by setResources and used by valueChanged to
     * look a selected name up.
     */
    private Context m_context;

    public DefaultResourcesPanel() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(m_rb.getString("explorer.label.resources")));
        m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_list.addListSelectionListener(this);
        m_text.setEditable(false);
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(m_list), new JScrollPane(m_text)), BorderLayout.CENTER);
    }

    /**
     * Shows the named resources of a context.
     */
    public void setResources(Context context, String[] names) {
        m_context = context;
        // Clearing the model drops the selection, and the text is emptied so no XML from the
        // previous context stays on screen.
        m_model.clear();
        m_text.setText("");
        for (int i = 0; i < names.length; i++) {
            m_model.addElement(names[i]);
        }
    }

    public JList getList() {
        return m_list;
    }

    /**
     * @return the name of the selected resource, or null
     */
    public String getSelectedResource() {
        return (String) m_list.getSelectedValue();
    }

    /**
     * Shows the XML of the selected resource.
     */
    public void valueChanged(ListSelectionEvent e) {
        String name = getSelectedResource();
        // Skips the intermediate events of a selection still in progress, and the event sent when
        // the selection is cleared.
        if (e.getValueIsAdjusting() || name == null) {
            return;
        }
        try {
            Element resource = (Element) m_context.lookup(name);
            // Indents each level by two spaces with elements on new lines; trimming
            // whitespace-only text keeps the stored indentation from being doubled.
            XMLOutputter outputter = new XMLOutputter("  ", true);
            outputter.setTrimAllWhite(true);
            // The element is cloned because a JDOM Document takes only a root element that has no
            // parent.
            m_text.setText(outputter.outputString(new Document((Element) resource.clone())));
        } catch (NamingException ex) {
            m_text.setText(ex.getMessage());
        }
        // Moves the caret to the start so the text area shows the top of the document.
        m_text.setCaretPosition(0);
    }
}
