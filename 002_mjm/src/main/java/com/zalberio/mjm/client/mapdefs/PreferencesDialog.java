/*
 * Modal dialog for editing the user's map preferences: default map directory, MIME type for remote
 * rendering, and local or remote rendering. showPreferences loads the current preferences through
 * the request dispatcher, or builds defaults, then copies them into the controls and shows the
 * dialog. It returns whether OK led to a send that did not throw. The OK handler rebuilds the
 * preferences from the controls and sends them, and any button hides the dialog. The getters read
 * the held preferences: after OK they return the edited values, after cancel the last loaded ones.
 */
package com.zalberio.mjm.client.mapdefs;

import com.zalberio.beans.util.DialogButtonPanel;
import com.zalberio.mjm.client.filechooser.ClientFileChooser;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.util.MapPreferences;
import com.zalberio.mjm.util.UIPreferencesUtils;
import com.zalberio.util.ComponentUtils;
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
 * User's map preferences
 */

public class PreferencesDialog extends JDialog implements ActionListener {

    /////////////////////////////////////////////////////////////////////////////
    // Member variables
    /////////////////////////////////////////////////////////////////////////////

    private static final ResourceBundle strings = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

    private String dialogName = "Preferences";

    // Component names
    private String browseLabel = "...";
    /**
     * These strings only name components through setName; the visible captions come from the
     * message bundle.
     */
    private String mimeLabelText = "MIME Type for Remote Rendering:";
    private String remoteLabel = "Render Maps Remotely";
    private String localLabel = "Render Maps Locally";
    private String directoryLabel = "Default Map Directory:";

    private String directoryTitle = "Select Default Map Directory";
    static final String title = strings.getString("panel.mapdefs.preferences.title");

    /**
     * The three MIME types offered in the combo box; gif is also the default when no preferences
     * exist.
     */
    static final String gifMime = "image/gif";
    static final String jpegMime = "image/jpeg";
    static final String pngMime = "image/png";

    // Instance variables
    MapPreferences preferences = null;
    boolean humanReadable = false;

    JPanel panel = new JPanel(new GridBagLayout());
    JLabel directoryCaption = new JLabel(strings.getString("panel.mapdefs.preferences.label.default_maps_directory"));
    JTextField directoryField = new JTextField(20);
    JLabel mimeCaption = new JLabel(strings.getString("panel.mapdefs.preferences.label.mime_type"));
    JComboBox mimeCombo = new JComboBox();

    JRadioButton localButton = new JRadioButton(strings.getString("panel.mapdefs.preferences.label.render_locally"));
    JRadioButton remoteButton = new JRadioButton(strings.getString("panel.mapdefs.preferences.label.render_remotely"));
    ButtonGroup renderGroup = new ButtonGroup();

    JButton browseButton = new JButton("...");
    DialogButtonPanel buttonPanel = new DialogButtonPanel();

    ClientFileChooser fileChooser;

    Frame owner;

    /**
     * Reset at the start of each showPreferences, and set by the OK handler only once the save
     * request returns without throwing.
     */
    boolean saved = false;
    /**
     * Once true it is never reset, so the radio buttons stay disabled and local rendering stays
     * selected for the dialog's lifetime.
     */
    boolean standAlone = false;

    /////////////////////////////////////////////////////////////////////////////
    // Constructor and Initialization Routines
    /////////////////////////////////////////////////////////////////////////////

    public PreferencesDialog(Frame owner, MapPreferencesResponse p_prefsResult) {

	// Modal, so setVisible(true) in showPreferences blocks until a button hides the dialog.
	super(owner, title, true);

	this.setResizable(false);
	this.setName(dialogName);

	this.owner = owner;

	// May be null; showPreferences replaces it with the server's element or with defaults before
	// the fields are filled.
	this.preferences = p_prefsResult.getPreferencesElement();
	// Copied once here and reused in every MapPreferences rebuilt later, including the default
	// built when the server returns none (then it is false).
	this.humanReadable = (this.preferences != null)
	    && Boolean.valueOf(this.preferences.isHumanReadable()).booleanValue();

	Container contentPane = this.getContentPane();

	contentPane.setLayout(new BorderLayout(5, 5));

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.WEST;

	Insets leftInsets = new Insets(10, 10, 10, 0);
	Insets centerInsets = new Insets(10, 0, 10, 0);
	Insets rightInsets = new Insets(10, 0, 10, 10);
	Dimension textFieldSize = new Dimension(0, 24);
	Dimension browseButtonSize = new Dimension(24, 24);

	// Each row is a right-aligned caption, a strut, then a control that ends the row with
	// REMAINDER. gridwidth and anchor are reset before each caption because the one constraints
	// object is shared.
	gbc.insets = leftInsets;
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.EAST;
	panel.add(directoryCaption, gbc);

	// Add horizontal space between caption and field
	panel.add(Box.createHorizontalStrut(10));

	gbc.insets = centerInsets;
	directoryField.setPreferredSize(textFieldSize);
	// Read-only, so the directory can change only through the browse chooser.
	directoryField.setEditable(false);
	panel.add(directoryField, gbc);

	gbc.insets = rightInsets;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.anchor = GridBagConstraints.WEST;
	browseButton.setActionCommand("browse");
	browseButton.addActionListener(this);
	browseButton.setPreferredSize(browseButtonSize);
	// Under this UI setting the browse button is disabled when running inside an applet.
	if (UIPreferencesUtils.isUseEnvinsaUI() == true)
	    browseButton.setEnabled(! VMInfo.isInsideApplet());
	panel.add(browseButton, gbc);
	contentPane.add(panel, BorderLayout.CENTER);

	gbc.insets = leftInsets;
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.EAST;
	panel.add(mimeCaption, gbc);

	// Add horizontal space between caption and field
	panel.add(Box.createHorizontalStrut(10));

	gbc.insets = rightInsets;
	mimeCombo.addItem(gifMime);
	mimeCombo.addItem(jpegMime);
	mimeCombo.addItem(pngMime);
	mimeCombo.setActionCommand("mime");
	mimeCombo.setPreferredSize(textFieldSize);
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.anchor = GridBagConstraints.WEST;
	panel.add(mimeCombo, gbc);

	//Add Map Rendering Options
	gbc.insets = leftInsets;
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.EAST;
	panel.add(remoteButton, gbc);

	// Add horizontal space between caption and field
	panel.add(Box.createHorizontalStrut(10));

	gbc.anchor = GridBagConstraints.WEST;
	panel.add(localButton, gbc);

	renderGroup.add(localButton);
	renderGroup.add(remoteButton);

	fileChooser = new ClientFileChooser();
	fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	fileChooser.setDialogTitle(strings.getString("panel.mapdefs.preferences.directory.title"));

	directoryField.setName(directoryLabel);
	mimeCombo.setName(mimeLabelText);
	localButton.setName(localLabel);
	remoteButton.setName(remoteLabel);
	browseButton.setName(browseLabel);
	fileChooser.setName(directoryTitle);

	contentPane.add(buttonPanel, BorderLayout.SOUTH);

	try {
	    this.buttonPanel.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {

			// On OK the controls are copied into a new preferences object before sending, so the
			// getters return the edited values even if the send fails.
			if (e.getActionCommand() == "ok") {
			    updatePreferences();

			    // Save the user's preferences on the server; saved is set only once it took them.

			    try {
				MapPreferencesRequest prefsRequest = new MapPreferencesRequest(preferences);
				MJMRequestDispatcher.getDispatcher().sendRequest(prefsRequest);
				saved = true;
			    } catch (Exception ex) {
				ex.printStackTrace();
			    }
			}

			setVisible(false);
		    }
		});
	} catch (TooManyListenersException e) {
	    e.printStackTrace();
	}

	this.pack();
    }


    /////////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////////

    /**
       Displays the dialog, setting the preferences
    */

    public boolean showPreferences() {

	//Center Preference Dialog on Owner
	ComponentUtils.centerComponentOnOwner(owner, this);
	this.saved = false;

	try {

	    MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();

	    // Get the user's preferences from the server...

	    MapPreferencesRequest prefsRequest = new MapPreferencesRequest();
	    // A null response keeps whatever preferences were held from before.
	    MapPreferencesResponse response = (MapPreferencesResponse)dispatcher.sendRequest(prefsRequest);

	    if (response != null) {
		this.preferences = response.getPreferencesElement();
	    }

	    // Fall back to default preferences when none are available.

	    if (this.preferences == null) {
		// Defaults are an empty directory, remote rendering, gif, and the human-readable flag
		// captured in the constructor.
		this.preferences = new MapPreferences("", "true", gifMime, (this.humanReadable) ? "true" : "false");
	    }

	    if (dispatcher.isStandAlone()) {
		this.standAlone = true;
		this.localButton.setEnabled(false);
		this.remoteButton.setEnabled(false);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}


	// Fields are filled after the fetch; the return happens only after the modal dialog has been
	// hidden.
	refreshFields();
	this.setVisible(true);
	return this.saved;
    }


    /**
     * Only the browse button uses this listener. The chooser starts in the field's directory when
     * that is not blank, and the field is filled only on approve with a selected file.
     */
    public void actionPerformed(ActionEvent evt) {

	if (evt.getActionCommand().equals("browse")) {

	    String currentDir = directoryField.getText();

	    if (currentDir.trim().length() > 0) {
		File defaultDirectory = new File(currentDir);
		fileChooser.setCurrentDirectory(defaultDirectory);
	    }

	    int returnVal = fileChooser.showOpenDialog(this);
	    File selected = fileChooser.getSelectedFile();

	    if ((selected != null) && (returnVal == JFileChooser.APPROVE_OPTION)) {
		directoryField.setText(selected.getPath());
	    }
	}
    }


    /**
     * Keeps the human-readable flag from construction. For example, remote with png selected gives
     * (dir, "true", "image/png", hr).
     */
    private void updatePreferences() {

	String directory = directoryField.getText();
	String mime = (String)mimeCombo.getSelectedItem();

	String remote = (remoteButton.isSelected()) ? "true" : "false" ;
	String hr = (this.humanReadable)? "true" : "false";

	this.preferences = new MapPreferences(directory, remote, mime, hr);
    }


    /**
     * In stand-alone mode local is selected whatever the stored flag says. The MIME type is
     * selected by value, so a stored type not among the three items leaves the combo's selection
     * unchanged.
     */
    private void refreshFields() {

	directoryField.setText(getDirectory());

	if (isRemote() && !standAlone) {
	    remoteButton.setSelected(true);
	} else {
	    localButton.setSelected(true);
	}

	mimeCombo.setSelectedItem(getMime());
    }


    /**
       @returns The mime type as a string
    */

    public String getMime() {
	return preferences.getMime();
    }


    /**
       @returns The default directory for maps
    */

    public String getDirectory() {

	return preferences.getDirectory();
    }


    /**
       @returns true if the user has selected to render the
       maps on the server.
    */

    public boolean isRemote() {

	// The flag is stored as a string: null counts as remote, and only the exact text "true" is
	// true, so "TRUE" means local.
	String remote = preferences.isRemote();

	if (remote == null) {
	    remote = "true";
	}

	return (remote.equals("true"));
    }


    /**
     * Fixed when the dialog is built; showPreferences does not refresh it from newly fetched
     * preferences.
     */
    public boolean isHumanReadable() {
	return this.humanReadable;
    }
}
