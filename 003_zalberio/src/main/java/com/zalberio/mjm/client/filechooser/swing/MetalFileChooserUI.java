/*
 * Builds a simple Swing file chooser UI inside the JFileChooser itself: a look-in field with an Up
 * button, a list of the current directory, a file name field, a filter combo and Approve and
 * Cancel buttons. installUI has to store the chooser before createModel runs, and create the model
 * before installComponents, because the model is built from the chooser and the list is built on
 * the model. A property change listener keeps the fields in step with the chooser, and the model
 * also listens to the chooser directly. User actions go back to the chooser through its own
 * methods, many of them through approve().
 */
package com.zalberio.mjm.client.filechooser.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.FileChooserUI;

/**
 * A plain file chooser UI that lists the current directory through a
 * BasicDirectoryModel: a look-in field with an Up button, the file list, the
 * file name field, the filter combo and the Approve and Cancel buttons.
 * Subclasses supply their own model by overriding createModel and getModel.
 */
public class MetalFileChooserUI extends FileChooserUI
{
    private JFileChooser m_chooser;
    /**
     * Serves as the file list's ListModel and as a PropertyChangeListener on the chooser; getModel
     * must return this same object at install and uninstall so that the listener removal matches
     * the registration.
     */
    private BasicDirectoryModel m_model;
    private PropertyChangeListener m_propertyChangeListener;

    private JTextField m_lookInField = new JTextField(25);
    private JButton m_upButton = new JButton("Up");
    private JList m_fileList = new JList();
    private JTextField m_nameField = new JTextField(25);
    private JComboBox m_filterCombo = new JComboBox();
    private JButton m_approveButton = new JButton();
    private JButton m_cancelButton = new JButton(UIManager.getString("FileChooser.cancelButtonText"));
    private JPanel m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * True while updateFilters rebuilds the combo. removeAllItems, addItem and setSelectedItem all
     * fire the combo's action listener, and without this flag each would push a filter into the
     * chooser, whose FILE_FILTER_CHANGED event would call updateFilters again.
     */
    private boolean m_bUpdatingFilters = false;

    private FileFilter m_acceptAllFilter = new FileFilter()
    {
        public boolean accept(File f)
        {
            return true;
        }

        public String getDescription()
        {
            return UIManager.getString("FileChooser.acceptAllFileFilterText");
        }
    };

    private FileView m_fileView = new FileView()
    {
        public String getName(File f)
        {
            // File system roots have an empty name, so new File("/") is shown as "/" rather than
            // as a blank entry.
            String name = f.getName();
            return (name == null || name.length() == 0) ? f.getPath() : name;
        }

        public Icon getIcon(File f)
        {
            // Directories and files get the look and feel's icons, chosen by whether the chooser
            // can traverse into the entry.
            return UIManager.getIcon(m_chooser.isTraversable(f)
                ? "FileView.directoryIcon" : "FileView.fileIcon");
        }
    };

    public MetalFileChooserUI(JFileChooser filechooser)
    {
    }

    public void installUI(JComponent c)
    {
        m_chooser = (JFileChooser) c;
        createModel();
        installComponents(m_chooser);
        installListeners(m_chooser);
        updateLookIn();
        updateFilters();
        updateApproveButton();
    }

    /**
     * The listeners are removed before the components, so nothing reacts to the chooser while it
     * is being emptied.
     */
    public void uninstallUI(JComponent c)
    {
        uninstallListeners(m_chooser);
        m_chooser.removeAll();
        m_chooser = null;
    }

    protected void createModel()
    {
        m_model = new BasicDirectoryModel(getFileChooser());
    }

    public BasicDirectoryModel getModel()
    {
        return m_model;
    }

    public JFileChooser getFileChooser()
    {
        return m_chooser;
    }

    protected JButton getApproveButton(JFileChooser fc)
    {
        return m_approveButton;
    }

    /**
     * Lays out three areas in the chooser: the look-in controls at the top, the scrolling list in
     * the center, and a grid at the bottom with the name field, the filter combo and the buttons.
     */
    private void installComponents(final JFileChooser fc)
    {
        fc.setLayout(new BorderLayout(5, 5));
        m_lookInField.setName("LookIn");
        m_fileList.setName("Files");
        m_nameField.setName("FileName");
        m_approveButton.setName("Approve");
        m_cancelButton.setName("Cancel");

        JPanel top = new JPanel(new BorderLayout(5, 0));
        top.add(new JLabel(UIManager.getString("FileChooser.lookInLabelText")), BorderLayout.WEST);
        m_lookInField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Enter in the look-in field moves to the typed path; the DIRECTORY_CHANGED event
                // that follows then rewrites the field from the chooser's current directory.
                fc.setCurrentDirectory(fc.getFileSystemView()
                    .createFileObject(m_lookInField.getText()));
            }
        });
        top.add(m_lookInField, BorderLayout.CENTER);
        m_upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fc.changeToParentDirectory();
            }
        });
        top.add(m_upButton, BorderLayout.EAST);
        fc.add(top, BorderLayout.NORTH);

        m_fileList.setModel(getModel());
        m_fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_fileList.setCellRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                File f = (File) value;
                // The text and icon come from the chooser, which uses its own FileView when one is
                // set and this UI's file view otherwise.
                setText(fc.getName(f));
                setIcon(fc.getIcon(f));
                return this;
            }
        });
        m_fileList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                File f = (File) m_fileList.getSelectedValue();
                // A directory becomes the selected file only when directories may be chosen;
                // otherwise clicking a folder leaves the selection and the name field as they
                // were.
                if (f != null && (!fc.isTraversable(f) || fc.isDirectorySelectionEnabled()))
                {
                    fc.setSelectedFile(f);
                }
            }
        });
        m_fileList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                File f = (File) m_fileList.getSelectedValue();
                // A double-click opens a directory or approves a file. The first click has already
                // put the file's name into the name field, and approve() reads that field first.
                if (e.getClickCount() == 2 && f != null)
                {
                    if (fc.isTraversable(f))
                        fc.setCurrentDirectory(f);
                    else
                        approve();
                }
            }
        });
        fc.add(new JScrollPane(m_fileList), BorderLayout.CENTER);

        JPanel bottom = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        // First row: the name label, then a field that stretches over the rest of the width.
        bottom.add(new JLabel(UIManager.getString("FileChooser.fileNameLabelText")), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        m_nameField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                approve();
            }
        });
        bottom.add(m_nameField, gbc);
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        // Second row: the filter label and the combo, stretched the same way as the name field.
        bottom.add(new JLabel(UIManager.getString("FileChooser.filesOfTypeLabelText")), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        m_filterCombo.setRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof FileFilter)
                    setText(((FileFilter) value).getDescription());
                return this;
            }
        });
        m_filterCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Object filter = m_filterCombo.getSelectedItem();
                if (!m_bUpdatingFilters && filter instanceof FileFilter)
                    fc.setFileFilter((FileFilter) filter);
            }
        });
        bottom.add(m_filterCombo, gbc);

        m_approveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                approve();
            }
        });
        m_cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fc.cancelSelection();
            }
        });
        m_buttonPanel.add(m_approveButton);
        m_buttonPanel.add(m_cancelButton);
        // The panel is shown only when the chooser wants its own control buttons; the property
        // listener keeps this in step afterwards.
        m_buttonPanel.setVisible(fc.getControlButtonsAreShown());
        // Third row: the buttons, pushed to the right edge.
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        bottom.add(m_buttonPanel, gbc);
        fc.add(bottom, BorderLayout.SOUTH);
    }

    /**
     * Approves the typed name, resolved against the current directory, or the
     * selected entry. A directory typed in a files-only chooser is opened instead.
     */
    private void approve()
    {
        JFileChooser fc = m_chooser;
        String name = m_nameField.getText().trim();
        File f = null;
        // A typed name beats the list selection, and a relative name is resolved in the current
        // directory, so "notes.txt" typed in /home/a becomes /home/a/notes.txt.
        if (name.length() > 0)
        {
            f = new File(name).isAbsolute()
                ? fc.getFileSystemView().createFileObject(name)
                : fc.getFileSystemView().createFileObject(fc.getCurrentDirectory(), name);
        }
        else if (m_fileList.getSelectedValue() != null)
        {
            f = (File) m_fileList.getSelectedValue();
        }
        else if (fc.isDirectorySelectionEnabled())
        {
            // This is reached only when nothing is typed or selected; in a files-only chooser f
            // stays null and the method returns without doing anything.
            f = fc.getCurrentDirectory();
        }
        if (f == null)
        {
            return;
        }
        // The name is cleared so that a second approve does not resolve the same relative name
        // again inside the directory just entered, for example docs/docs.
        if (fc.isTraversable(f) && !fc.isDirectorySelectionEnabled())
        {
            m_nameField.setText("");
            fc.setCurrentDirectory(f);
            return;
        }
        // The file is set as the selection before approveSelection, so the chooser reports this
        // file to its caller.
        fc.setSelectedFile(f);
        fc.approveSelection();
    }

    protected void installListeners(JFileChooser fc)
    {
        // The model is registered next to the UI's own listener, so it receives the same chooser
        // property changes.
        m_propertyChangeListener = createPropertyChangeListener(fc);
        fc.addPropertyChangeListener(m_propertyChangeListener);
        fc.addPropertyChangeListener(getModel());
    }

    protected void uninstallListeners(JFileChooser fc)
    {
        fc.removePropertyChangeListener(m_propertyChangeListener);
        fc.removePropertyChangeListener(getModel());
    }

    /**
     * Keeps the components in step with the chooser's properties.
     */
    protected PropertyChangeListener createPropertyChangeListener(JFileChooser fc)
    {
        return new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                String prop = e.getPropertyName();
                if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop))
                {
                    // The old selection index would point into the new listing, so it is cleared
                    // before the look-in field is refreshed.
                    m_fileList.clearSelection();
                    updateLookIn();
                }
                else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop))
                {
                    File f = (File) e.getNewValue();
                    // This mirrors the list's rule: a directory's name reaches the name field only
                    // when directories may be chosen.
                    if (f == null)
                        m_nameField.setText("");
                    else if (!m_chooser.isTraversable(f) || m_chooser.isDirectorySelectionEnabled())
                        m_nameField.setText(f.getName());
                }
                else if (JFileChooser.CHOOSABLE_FILE_FILTER_CHANGED_PROPERTY.equals(prop)
                    || JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(prop))
                {
                    updateFilters();
                }
                else if (JFileChooser.DIALOG_TYPE_CHANGED_PROPERTY.equals(prop)
                    || JFileChooser.APPROVE_BUTTON_TEXT_CHANGED_PROPERTY.equals(prop))
                {
                    updateApproveButton();
                }
                else if (JFileChooser.CONTROL_BUTTONS_ARE_SHOWN_CHANGED_PROPERTY.equals(prop))
                {
                    m_buttonPanel.setVisible(m_chooser.getControlButtonsAreShown());
                }
            }
        };
    }

    private void updateLookIn()
    {
        File dir = m_chooser.getCurrentDirectory();
        m_lookInField.setText(dir == null ? "" : dir.getPath());
    }

    private void updateFilters()
    {
        m_bUpdatingFilters = true;
        m_filterCombo.removeAllItems();
        FileFilter[] filters = m_chooser.getChoosableFileFilters();
        for (int i = 0; i < filters.length; i++)
        {
            m_filterCombo.addItem(filters[i]);
        }
        // The first addItem has already selected the first filter; this then moves the selection
        // to the chooser's current filter if the combo holds it.
        m_filterCombo.setSelectedItem(m_chooser.getFileFilter());
        m_bUpdatingFilters = false;
    }

    private void updateApproveButton()
    {
        m_approveButton.setText(getApproveButtonText(m_chooser));
    }

    public FileFilter getAcceptAllFileFilter(JFileChooser fc)
    {
        return m_acceptAllFilter;
    }

    public FileView getFileView(JFileChooser fc)
    {
        return m_fileView;
    }

    public String getApproveButtonText(JFileChooser fc)
    {
        // An explicit approve text wins. Otherwise a save dialog shows the save text, and every
        // other dialog type, custom included, shows the open text.
        String text = fc.getApproveButtonText();
        if (text == null)
        {
            text = UIManager.getString(fc.getDialogType() == JFileChooser.SAVE_DIALOG
                ? "FileChooser.saveButtonText" : "FileChooser.openButtonText");
        }
        return text;
    }

    public String getDialogTitle(JFileChooser fc)
    {
        // Follows the same rule as the approve text, using the dialog title keys.
        String title = fc.getDialogTitle();
        if (title == null)
        {
            title = UIManager.getString(fc.getDialogType() == JFileChooser.SAVE_DIALOG
                ? "FileChooser.saveDialogTitleText" : "FileChooser.openDialogTitleText");
        }
        return title;
    }

    public void rescanCurrentDirectory(JFileChooser fc)
    {
        // Rescanning is left entirely to the model.
        getModel().validateFileCache();
    }

    public void ensureFileIsVisible(JFileChooser fc, File f)
    {
        // indexOf gives -1 for a file that is not in the current listing, and then the list scroll
        // is left unchanged.
        int index = getModel().indexOf(f);
        if (index >= 0)
        {
            m_fileList.ensureIndexIsVisible(index);
        }
    }
}
