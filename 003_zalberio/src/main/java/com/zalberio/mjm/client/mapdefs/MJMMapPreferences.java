/*
 * Modal dialog that lets the user view and edit map preferences: a default map directory chosen
 * with a directories-only file chooser, one of three image MIME types, and local or remote
 * rendering. The constructor builds the widgets from an initial preferences response.
 * showPreferences then fetches the current preferences from the request dispatcher, copies them
 * into the widgets through refreshView, and blocks while the modal dialog is shown. Pressing OK
 * runs refreshModel, which builds a new PreferencesElement from the widgets and sends it in a
 * MapPreferencesRequest; showPreferences then returns whether that send completed.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.util.OKCancelPanel;
import com.zalberio.mjm.client.filechooser.MJMFileChooser;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.util.PreferencesElement;
import com.zalberio.mjm.util.UIPreferencesUtils;
import com.zalberio.util.ControlsUtil;
import com.zalberio.util.VMInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.TooManyListenersException;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Provides a dialog for changing Map Preferences.
 */
public class MJMMapPreferences extends JDialog
    implements ActionListener
{

    // resource bundle
    private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    /**
     * These strings are used as component names through setName, not as visible text, except
     * CMP_DOTS, which is also the browse button's label.
     */
    private String CMP_TITLE = "Preferences";
    private String CMP_DOTS = "...";
    private String CMP_MIME = "MIME Type for Remote Rendering:";
    private String CMP_REMOTELY = "Render Maps Remotely";
    private String CMP_LOCALLY = "Render Maps Locally";
    private String CMP_DEFAULT_DIR = "Default Map Directory:";
    private String CMP_SELECT_DEFAULT_DIR = "Select Default Map Directory";

    final static String DIALOG_CAPTION
        = m_rb.getString("panel.mapdefs.preferences.title");
    /**
     * These three types are the only entries in the MIME combo box, and GIF is the type used when
     * no preferences are available.
     */
    final static String MIME_GIF = "image/gif";
    final static String MIME_JPEG = "image/jpeg";
    final static String MIME_PNG = "image/png";

    /**
     * Model behind the widgets. It is replaced as a whole by refreshModel and by showPreferences,
     * never edited in place, and every getter dereferences it.
     */
    PreferencesElement m_prefsElement = null;
    /**
     * Fixed at construction and copied into every PreferencesElement this dialog builds, so the
     * dialog never changes it.
     */
    boolean m_bIsHumanReadable = false;


    // widgets
    JPanel m_controlsPanel = new JPanel(new GridBagLayout());

    JLabel m_mapsLabel = new JLabel(m_rb.getString("panel.mapdefs.preferences.label.default_maps_directory"));
    JTextField m_mapsText = new JTextField(20);

    JLabel m_MimeLabel = new JLabel(m_rb.getString("panel.mapdefs.preferences.label.mime_type"));
    JComboBox m_cb = new JComboBox();

    JRadioButton m_buttonLocal = new JRadioButton(
        m_rb.getString("panel.mapdefs.preferences.label.render_locally"));

    JRadioButton m_buttonRemote = new JRadioButton(
        m_rb.getString("panel.mapdefs.preferences.label.render_remotely"));

    ButtonGroup m_bgroup = new ButtonGroup();

    JButton m_browseButton = new JButton(CMP_DOTS);
    OKCancelPanel m_buttonsPanel = new OKCancelPanel();

    // File chooser dialog
    MJMFileChooser m_fileChooser;

    Frame m_owner;
    /**
     * Set by the OK handler and returned by showPreferences.
     */
    boolean m_bChangedPreferences = false;

    /**
     * Once showPreferences finds a stand-alone dispatcher, this stays true for later showings,
     * since nothing here clears it.
     */
    boolean m_bForceLocal = false;

    /**
     * Construct a map preference dialog, and initialise its default properties.
     * The preferences response is specified by the response parameter.
     */
    public MJMMapPreferences(Frame owner, MapPreferencesResponse response)
    {
        super(owner, DIALOG_CAPTION, true);
        setResizable(false);
        setName(CMP_TITLE);
        m_owner = owner;

        // The constructor dereferences response without a check, so callers must pass a response
        // object, although its element may be null.
        m_prefsElement = response.getPreferencesElement();
        // isHumanReadable() is parsed as a boolean string; anything other than "true"
        // (case-insensitive), or no element at all, gives false.
        m_bIsHumanReadable = (m_prefsElement != null)
            && Boolean.valueOf(m_prefsElement.isHumanReadable()).booleanValue();

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout(5, 5));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;

        Insets insetsLeft = new Insets(10, 10, 10, 0);
        Insets insetsVert = new Insets(10, 0, 10, 0);
        Insets insetsRight = new Insets(10, 0, 10, 10);

        Dimension fieldSize = new Dimension(0, 24);
        Dimension buttonSize = new Dimension(24, 24);

        // Each row is a label with gridwidth 1, a strut added with the layout's default
        // constraints, and then a last control with gridwidth REMAINDER that closes the row.
        gbc.insets = insetsLeft;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        m_controlsPanel.add(m_mapsLabel, gbc);
        m_controlsPanel.add(Box.createHorizontalStrut(10));

        gbc.insets = insetsVert;
        m_mapsText.setPreferredSize(fieldSize);
        m_mapsText.setEditable(false);
        m_controlsPanel.add(m_mapsText, gbc);

        gbc.insets = insetsRight;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        m_browseButton.setActionCommand("browse");
        m_browseButton.addActionListener(this);
        m_browseButton.setPreferredSize(buttonSize);
        // Only under that UI setting is browsing disabled when running inside an applet; otherwise
        // the button is always enabled.
        if(UIPreferencesUtils.isUseEnvinsaUI()){
            m_browseButton.setEnabled(!VMInfo.isInsideApplet());
        }
        m_controlsPanel.add(m_browseButton, gbc);

        cp.add(m_controlsPanel, BorderLayout.CENTER);

        gbc.insets = insetsLeft;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        m_controlsPanel.add(m_MimeLabel, gbc);
        m_controlsPanel.add(Box.createHorizontalStrut(10));

        // mime types
        gbc.insets = insetsRight;
        m_cb.addItem(MIME_GIF);
        m_cb.addItem(MIME_JPEG);
        m_cb.addItem(MIME_PNG);
        m_cb.setActionCommand("mime");
        m_cb.setPreferredSize(fieldSize);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // fill is never reset after this, so the radio buttons added below also stretch
        // horizontally in their cells.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        m_controlsPanel.add(m_cb, gbc);

        gbc.insets = insetsLeft;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        m_controlsPanel.add(m_buttonRemote, gbc);
        m_controlsPanel.add(Box.createHorizontalStrut(10));

        // local or remote render
        gbc.anchor = GridBagConstraints.WEST;
        m_controlsPanel.add(m_buttonLocal, gbc);
        // Grouping the buttons makes the choice exclusive, so refreshModel can read local versus
        // remote from m_buttonRemote alone.
        m_bgroup.add(m_buttonLocal);
        m_bgroup.add(m_buttonRemote);

        m_fileChooser = new MJMFileChooser();
        m_fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        m_fileChooser.setDialogTitle
            (m_rb.getString("panel.mapdefs.preferences.directory.title"));

        // set names
        m_mapsText.setName(CMP_DEFAULT_DIR);
        m_cb.setName(CMP_MIME);
        m_buttonLocal.setName(CMP_LOCALLY);
        m_buttonRemote.setName(CMP_REMOTELY);
        m_browseButton.setName(CMP_DOTS);
        m_fileChooser.setName(CMP_SELECT_DEFAULT_DIR);

        cp.add(m_buttonsPanel, BorderLayout.SOUTH);

        try
        {
            m_buttonsPanel.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        if (evt.getActionCommand() == "ok")
                        {
                            // The element is rebuilt from the widgets before sending, so the
                            // request carries what the user sees, not what was loaded.
                            refreshModel();

                            try
                            {
                                // send the changed preferences
                                MJMRequestDispatcher dispatcher
                                    = MJMRequestDispatcher.getDispatcher();

                                dispatcher.sendRequest
                                    (new MapPreferencesRequest(m_prefsElement));
                                // Set only once sent, so showPreferences reports no change if the
                                // request throws.
                                m_bChangedPreferences = true;

                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        // This runs for every command from the buttons panel, including cancel.
                        // Hiding the modal dialog is what lets showPreferences return.
                        setVisible(false);
                    }
                });
        }
        catch (TooManyListenersException ex)
        {
            ex.printStackTrace();
        }

        // Sizes the dialog to the preferred sizes of its rows. Since it is not resizable, this
        // size is final.
        pack();
    }


    /**
     * Display the dialog (modal) and centre it on the application frame.
     * @return false if the user cancelled the dialog, true otherwise
     */
    public boolean showPreferences()
    {
        // centre the dialog on the application frame
        ControlsUtil.centerComponentOnOwner(m_owner, this);

        // Resetting here means a cancelled showing returns false even if an earlier showing was
        // confirmed.
        m_bChangedPreferences = false;

        try
        {
            MJMRequestDispatcher dispatcher
                = MJMRequestDispatcher.getDispatcher();

            // A request with no element asks the server for the current preferences rather than
            // sending new ones.
            MapPreferencesResponse response = (MapPreferencesResponse)
                dispatcher.sendRequest(new MapPreferencesRequest());


            // A null response keeps the element already held, either from the constructor or from
            // the last OK.
            if (response != null)
            {
                m_prefsElement = response.getPreferencesElement();
            }

            // The default element has an empty directory, remote "true" and GIF, using the
            // argument order (directory, remote, mime, readable) that refreshModel also uses.
            if (m_prefsElement == null)
            {
                // default preferences
                m_prefsElement = new PreferencesElement("", "true", MIME_GIF,
                    m_bIsHumanReadable ? "true" : "false");
            }

            // In stand-alone mode both radio buttons are disabled and refreshView selects local.
            // An OK then sends remote "false" whatever the stored value was.
            if (dispatcher.isStandAlone())
            {
                m_bForceLocal = true;
                m_buttonLocal.setEnabled(false);
                m_buttonRemote.setEnabled(false);
            }

        }
        catch (Exception ex)
        {
            // A failed fetch is only printed, and the dialog still opens with whatever element it
            // already holds.
            ex.printStackTrace();
        }

        // refresh the view
        refreshView();

        // display the modal dialog
        setVisible(true);

        // true only when OK was pressed and sendRequest returned without throwing.
        return m_bChangedPreferences;
    }


    /** Respond to user pressing the "..." directory browse button. */
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();

        if (cmd.equals("browse"))
        {
            String currentDir = m_mapsText.getText();

            // A blank or whitespace-only field leaves the chooser at its previous directory.
            if (currentDir.trim().length() > 0)
            {
                m_fileChooser.setCurrentDirectory(new File(currentDir));
            }

            // Blocks until the chooser closes. The field changes only on approval with a non-null
            // selection, so cancelling keeps the old path.
            int nReturnValue = m_fileChooser.showOpenDialog(this);
            File selectedFile = m_fileChooser.getSelectedFile();

            if (selectedFile != null
                && nReturnValue == JFileChooser.APPROVE_OPTION)
            {
                m_mapsText.setText(selectedFile.getPath());
            }
        }
    }


    /** Get data from the view to the model. */
    private void refreshModel()
    {
        String mapsDirectory = m_mapsText.getText();
        String mime = (String)m_cb.getSelectedItem();
        // The values are stored as the strings "true" and "false", the same form isRemote parses.
        String remote = (m_buttonRemote.isSelected() ? "true" : "false");
        String readable = (m_bIsHumanReadable ? "true" : "false");
        m_prefsElement
            = new PreferencesElement(mapsDirectory, remote, mime, readable);
    }


    /** Render data from the model to the view. */
    private void refreshView()
    {
        m_mapsText.setText(getDirectory());

        // Forced-local mode overrides the stored value. For example, a stored remote "true" in
        // stand-alone mode still shows Local selected.
        if (isRemote() && !m_bForceLocal)
        {
            m_buttonRemote.setSelected(true);
        }
        else
        {
            m_buttonLocal.setSelected(true);
        }

        // The combo box is not editable, so a stored type that is not one of the three entries
        // leaves the current selection as it is.
        m_cb.setSelectedItem(getMime());
    }


    /** Getter for property Mime.
        @return Value of property Mime.
    */
    public String getMime()
    {
        return m_prefsElement.getMime();
    }


    /** Getter for property Directory.
        @return Value of property Directory.
    */

    public String getDirectory()
    {
        return m_prefsElement.getDirectory();
    }


    /** Getter for property Remote.
        @return Value of property Remote.
    */

    public boolean isRemote()
    {
        String remoteString = m_prefsElement.isRemote();

        // default to remote when unset
        if (remoteString == null)
        {
            remoteString = "true";
        }

        // Unlike the constructor's case-insensitive Boolean parse, only an exact "true" counts
        // here. For example, "TRUE" or "yes" gives false, while a missing value gives true.
        return (remoteString.equals("true") ? true : false);
    }


    /** Getter for property HumanReadable.
        @return Value of property HumanReadable.
    */
    public boolean isHumanReadable()
    {
        return m_bIsHumanReadable;
    }
}
