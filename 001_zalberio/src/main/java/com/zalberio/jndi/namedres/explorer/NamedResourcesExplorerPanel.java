/*
 * Lets a user browse a named resource store by URL, moving through its contexts and choosing,
 * adding or removing resources, and reports the choice to its listeners as ActionEvents. The URL
 * lives in the shared NamedResourcesPropertiesManager, and this panel listens for its "url"
 * property, so an Open in one explorer updates every explorer registered with it. refreshResources
 * is the one place that rebuilds the view: it starts a new root context only when the URL changed,
 * and each successful edit, navigation or URL change ends by calling it. Edits go through the
 * current context's JNDI methods, and their failures show as text in the status label rather than
 * being thrown.
 */
package com.zalberio.jndi.namedres.explorer;

import com.zalberio.jndi.namedres.NamedResourceContext;
import com.zalberio.xmlprot.XMLUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Element;

/**
 * Explores the named resources: the sub-contexts and the resources of a context, at the URL that
 * NamedResourcesPropertiesManager holds (the named resource servlet, or a store directory).
 * <p>Its callers get the current context and the name entered or selected; the Load/Save and
 * Cancel buttons fire ActionEvents "approve" and "cancel" whose source is this panel.
 */
public class NamedResourcesExplorerPanel extends JPanel implements ActionListener, PropertyChangeListener {

    private static final ResourceBundle m_rb =
        ResourceBundle.getBundle("com.zalberio.jndi.namedres.NamedResourceStrings");

    private DefaultResourcesPanel m_resourcesPanel;

    /**
     * Null means every resource is listed; otherwise only the resources whose Type attribute it
     * accepts are listed.
     */
    private ResourceTypeFilter m_filter;

    /**
     * The context shown; null while no URL is set, and replaced by a root context whenever the URL
     * changes.
     */
    private NamedResourceContext m_context;

    /**
     * Names of the current context's sub-contexts, refilled by refreshResources; double-clicking
     * one opens it.
     */
    DefaultListModel m_contextModel = new DefaultListModel();

    private JList m_contextList = new JList(m_contextModel);

    private JTextField m_urlField = new JTextField(30);

    private JLabel m_contextLabel = new JLabel();

    private JTextField m_nameField = new JTextField(20);

    /**
     * Holds a single space when idle so the label keeps its row height.
     */
    private JLabel m_statusLabel = new JLabel(" ");

    private JButton m_openButton = new JButton(m_rb.getString("explorer.button.open"));
    private JButton m_upButton = new JButton(m_rb.getString("explorer.button.up"));
    private JButton m_newContextButton = new JButton(m_rb.getString("explorer.button.new_context"));
    private JButton m_removeContextButton = new JButton(m_rb.getString("explorer.button.remove_context"));
    private JButton m_addResourceButton = new JButton(m_rb.getString("explorer.button.add_resource"));
    private JButton m_removeResourceButton = new JButton(m_rb.getString("explorer.button.remove_resource"));
    private JButton m_approveButton = new JButton(m_rb.getString("explorer.button.load"));
    private JButton m_cancelButton = new JButton(m_rb.getString("explorer.button.cancel"));

    /**
     * ActionListeners told of "approve" and "cancel", called in the order they were added.
     */
    private Vector m_listeners = new Vector();

    /**
     * An explorer with Load/Save and Cancel buttons and the URL field.
     * @param editable whether contexts and resources can be added and removed
     */
    public NamedResourcesExplorerPanel(boolean editable) {
        // Uses a fresh DefaultResourcesPanel and shows both the name row with Load/Save and Cancel
        // and the URL row.
        this(new DefaultResourcesPanel(), editable, true, true);
    }

    /**
     * @param resourcesPanel the panel showing the resources of the current context
     * @param editable whether contexts and resources can be added and removed
     * @param showApprove whether the name field and the Load/Save and Cancel buttons are shown
     * @param showURL whether the URL field is shown
     */
    public NamedResourcesExplorerPanel(DefaultResourcesPanel resourcesPanel, boolean editable,
        boolean showApprove, boolean showURL) {

        m_resourcesPanel = resourcesPanel;
        setLayout(new BorderLayout());

        // A single column whose row count grows with each panel added, so the URL row appears only
        // when requested.
        JPanel north = new JPanel(new GridLayout(0, 1));
        if (showURL) {
            JPanel urlPanel = new JPanel(new BorderLayout(5, 0));
            urlPanel.add(new JLabel(m_rb.getString("explorer.label.url")), BorderLayout.WEST);
            urlPanel.add(m_urlField, BorderLayout.CENTER);
            urlPanel.add(m_openButton, BorderLayout.EAST);
            north.add(urlPanel);
        }
        JPanel contextPanel = new JPanel(new BorderLayout(5, 0));
        contextPanel.add(new JLabel(m_rb.getString("explorer.label.context")), BorderLayout.WEST);
        contextPanel.add(m_contextLabel, BorderLayout.CENTER);
        contextPanel.add(m_upButton, BorderLayout.EAST);
        north.add(contextPanel);
        add(north, BorderLayout.NORTH);

        JScrollPane contexts = new JScrollPane(m_contextList);
        contexts.setBorder(BorderFactory.createTitledBorder(m_rb.getString("explorer.label.contexts")));
        m_contextList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Fixes the cell width to this sample text so the list's width does not follow the context
        // names shown.
        m_contextList.setPrototypeCellValue("XXXXXXXXXXXXXXXX");
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, contexts, m_resourcesPanel), BorderLayout.CENTER);

        JPanel south = new JPanel(new GridLayout(0, 1));
        if (editable) {
            JPanel editPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            editPanel.add(m_newContextButton);
            editPanel.add(m_removeContextButton);
            editPanel.add(m_addResourceButton);
            editPanel.add(m_removeResourceButton);
            south.add(editPanel);
        }
        if (showApprove) {
            JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            namePanel.add(new JLabel(m_rb.getString("explorer.label.name")));
            namePanel.add(m_nameField);
            namePanel.add(m_approveButton);
            namePanel.add(m_cancelButton);
            south.add(namePanel);
        }
        south.add(m_statusLabel);
        add(south, BorderLayout.SOUTH);

        JButton[] buttons = { m_openButton, m_upButton, m_newContextButton, m_removeContextButton,
            m_addResourceButton, m_removeResourceButton, m_approveButton, m_cancelButton };
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(this);
        }
        // Pressing Enter in the URL field acts like the Open button.
        m_urlField.addActionListener(this);
        m_contextList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && m_contextList.getSelectedValue() != null) {
                    openContext((String) m_contextList.getSelectedValue());
                }
            }
        });
        m_resourcesPanel.getList().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Copies the selected resource name into the name field; the null check keeps a
                // typed name when setResources clears the list and the selection disappears.
                if (m_resourcesPanel.getSelectedResource() != null) {
                    m_nameField.setText(m_resourcesPanel.getSelectedResource());
                }
            }
        });
        m_resourcesPanel.getList().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click on a resource approves it at once, as pressing Load or Save
                // would.
                if (e.getClickCount() == 2 && m_resourcesPanel.getSelectedResource() != null) {
                    fireAction("approve");
                }
            }
        });

        // Registers for changes of the shared URL and lists whatever URL the manager already
        // holds, so a later explorer starts at the same URL.
        NamedResourcesPropertiesManager manager = NamedResourcesPropertiesManager.getManager();
        manager.addPropertyChangeListener("url", this);
        m_urlField.setText(manager.getURL());
        refreshResources();
    }

    public void setFilter(ResourceTypeFilter filter) {
        // Relisting at once makes the new filter take effect on the shown resources.
        m_filter = filter;
        refreshResources();
    }

    public void addActionListener(ActionListener listener) {
        m_listeners.addElement(listener);
    }

    /**
     * @return the context shown, or null when no URL is set
     */
    public Context getSelectedContext() {
        return m_context;
    }

    /**
     * @return the resource name entered or selected
     */
    public String getNameText() {
        return m_nameField.getText().trim();
    }

    /**
     * Prepares the explorer to load or to save a resource.
     */
    public void setup(boolean isLoad) {
        // Only the caption changes between loading and saving; both fire the same "approve"
        // command.
        m_approveButton.setText(m_rb.getString(isLoad ? "explorer.button.load" : "explorer.button.save"));
        // Clears any name left from a previous use before relisting.
        m_nameField.setText("");
        refreshResources();
    }

    /**
     * Lists the current context again; the root context when the URL changed.
     */
    public void refreshResources() {
        String url = NamedResourcesPropertiesManager.getManager().getURL();
        m_contextModel.clear();
        // Empties the resources panel first, so a missing URL or a failed listing leaves nothing
        // stale on screen.
        m_resourcesPanel.setResources(null, new String[0]);
        if (url == null || url.trim().length() == 0) {
            m_context = null;
            m_contextLabel.setText("");
            m_statusLabel.setText(m_rb.getString("explorer.msg.no_url"));
        } else {
            // A matching URL keeps the current sub-context, so a refresh stays where the user
            // navigated; a new URL restarts the view at the root "/".
            if (m_context == null || !url.equals(m_context.getURL())) {
                m_context = new NamedResourceContext(url, "/");
            }
            m_contextLabel.setText(m_context.getNameInNamespace());
            m_statusLabel.setText(" ");
            try {
                Vector resources = new Vector();
                // Children named ResourceContext become entries of the context list; any other
                // child counts as a resource and is kept only if the filter accepts its Type
                // attribute.
                List children = m_context.listContext().getChildren();
                for (int i = 0; i < children.size(); i++) {
                    Element child = (Element) children.get(i);
                    if (child.getName().equals("ResourceContext")) {
                        m_contextModel.addElement(child.getAttributeValue("Name"));
                    } else if (m_filter == null || m_filter.accept(child.getAttributeValue("Type"))) {
                        resources.addElement(child.getAttributeValue("Name"));
                    }
                }
                String[] names = new String[resources.size()];
                resources.copyInto(names);
                m_resourcesPanel.setResources(m_context, names);
            } catch (NamingException e) {
                // On a listing failure the message goes to the status label and both lists stay
                // empty.
                m_statusLabel.setText(e.getMessage());
            }
        }
        // Load/Save needs a context, and Up is disabled at the root, whose name is "/".
        m_approveButton.setEnabled(m_context != null);
        m_upButton.setEnabled(m_context != null && !m_context.getNameInNamespace().equals("/"));
    }

    /**
     * Opens a sub-context of the current context.
     */
    public void openContext(String name) {
        try {
            // On success the sub-context becomes the current one; on failure the current context
            // is kept and only the status label changes.
            m_context = (NamedResourceContext) m_context.lookup(name);
            refreshResources();
        } catch (NamingException e) {
            m_statusLabel.setText(e.getMessage());
        }
    }

    public void addContext(String name) {
        try {
            // Creates the sub-context under the current context, then relists so it appears.
            m_context.createSubcontext(name);
            refreshResources();
        } catch (NamingException e) {
            m_statusLabel.setText(e.getMessage());
        }
    }

    public void removeContext(String name) {
        try {
            m_context.destroySubcontext(name);
            refreshResources();
        } catch (NamingException e) {
            m_statusLabel.setText(e.getMessage());
        }
    }

    public void addResource(String name, Element resource) {
        try {
            // rebind binds the element under the name, replacing any resource already bound to it.
            m_context.rebind(name, resource);
            refreshResources();
        } catch (NamingException e) {
            m_statusLabel.setText(e.getMessage());
        }
    }

    public void removeResource(String name) {
        try {
            m_context.unbind(name);
            refreshResources();
        } catch (NamingException e) {
            m_statusLabel.setText(e.getMessage());
        }
    }

    /**
     * Follows URL changes made here or in another explorer.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Called for each "url" change of the shared manager, including changes made by this
        // panel's own Open.
        m_urlField.setText((String) evt.getNewValue());
        refreshResources();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == m_openButton || source == m_urlField) {
            NamedResourcesPropertiesManager manager = NamedResourcesPropertiesManager.getManager();
            String url = m_urlField.getText().trim();
            // PropertyChangeSupport fires nothing when old and new values are equal and non-null,
            // so an unchanged URL is refreshed directly; a new one is set on the manager, whose
            // event then reaches propertyChange.
            if (url.equals(manager.getURL())) {
                refreshResources();
            } else {
                manager.setURL(url);
            }
        } else if (source == m_approveButton) {
            fireAction("approve");
        } else if (source == m_cancelButton) {
            fireAction("cancel");
        } else if (m_context == null) {
            return;
        } else if (source == m_upButton) {
            // Drops the last path segment: "/layers/roads" gives a last slash at 7 and so
            // "/layers", while "/layers" gives 0 and falls back to the root "/".
            String id = m_context.getNameInNamespace();
            int slash = id.lastIndexOf('/');
            m_context = new NamedResourceContext(m_context.getURL(), slash > 0 ? id.substring(0, slash) : "/");
            refreshResources();
        } else if (source == m_newContextButton) {
            // A cancelled or blank answer creates nothing, and the name is trimmed before use.
            String name = JOptionPane.showInputDialog(this, m_rb.getString("explorer.msg.context_name"));
            if (name != null && name.trim().length() > 0) {
                addContext(name.trim());
            }
        } else if (source == m_addResourceButton) {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                try {
                    // The resource takes the chosen file's own name without its directory, and the
                    // root element is cloned so it is detached from the parsed document before
                    // being bound.
                    addResource(file.getName(), (Element) XMLUtils.createSAXBuilder(false).build(file).getRootElement().clone());
                } catch (Exception ex) {
                    // Any read or parse failure is shown in the status label.
                    m_statusLabel.setText(ex.getMessage());
                }
            }
        } else if (source == m_removeContextButton) {
            String name = (String) m_contextList.getSelectedValue();
            // Removes nothing unless a name is selected and the user answers Yes.
            if (name != null && confirmRemove(name)) {
                removeContext(name);
            }
        } else if (source == m_removeResourceButton) {
            String name = m_resourcesPanel.getSelectedResource();
            if (name != null && confirmRemove(name)) {
                removeResource(name);
            }
        }
    }

    private boolean confirmRemove(String name) {
        // Fills {0} of the confirm message with the name and returns true only for Yes, so closing
        // the dialog counts as No.
        return JOptionPane.showConfirmDialog(this,
            MessageFormat.format(m_rb.getString("explorer.msg.confirm_remove"), new Object[] { name }),
            m_rb.getString("explorer.title.confirm_remove"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    private void fireAction(String command) {
        // The event's source is this panel and its command is "approve" or "cancel", so one
        // listener can tell several explorers apart.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        // Listeners run synchronously on the calling thread, which for button and mouse events is
        // the Swing event thread.
        for (int i = 0; i < m_listeners.size(); i++) {
            ((ActionListener) m_listeners.elementAt(i)).actionPerformed(event);
        }
    }
}
