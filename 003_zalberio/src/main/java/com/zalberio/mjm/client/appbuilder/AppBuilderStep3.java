/*
 * Builds the last page of the application wizard: it collects the archive name, JSP name, default
 * map file, deployment directory, session timeout and an optional forwarding alias, and shows the
 * URL that results from them. The constructor first asks the server, through the shared request
 * dispatcher, for service URLs, encoding, container directories and map preferences, and
 * parseMapXtremeURL splits the service URL into root, context and alias before the layout is
 * built. Radio buttons, the checkbox and the name fields all lead to refreshGUI, which rewrites
 * the directory, forwarding and URL fields from the page state. validatePage checks the entries in
 * a fixed order and asks the server whether the name is already taken; only a page it accepts is
 * copied into the wizard's WebAppProperties.
 */
package com.zalberio.mjm.client.appbuilder;

import com.zalberio.beans.wizard.WizardPage;
import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.client.filechooser.MJMFileChooser;
import com.zalberio.mjm.io.ContainerInfoRequest;
import com.zalberio.mjm.io.ContainerInfoResponse;
import com.zalberio.mjm.io.ExistingAppsRequest;
import com.zalberio.mjm.io.ExistingAppsResponse;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.MapPreferencesRequest;
import com.zalberio.mjm.io.MapPreferencesResponse;
import com.zalberio.mjm.io.ServerInfoRequest;
import com.zalberio.mjm.io.ServerInfoResponse;
import com.zalberio.mjm.util.MJMFileFilter;
import com.zalberio.mjm.util.WebArchive;
import com.zalberio.util.VMInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * WebAppProperties property wizard page 3.
 * This page gets the final application name and url.
 */
@SuppressWarnings("serial")
public class AppBuilderStep3 extends AppBuilderPage
{
	private static final ResourceBundle m_rb = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

	protected static final String MDF_EXTENSION = "mdf";
	protected static final String GST_EXTENSION = "gst";
	/**
	 * Used only by the map chooser; validatePage applies its own extension test through isMapFile.
	 */
	private static final MJMFileFilter MAPS_FILTER = new MJMFileFilter(new String[]{
		MDF_EXTENSION, GST_EXTENSION}, m_rb.getString("panel.mapdefs.chooser.maps_files"));

	/**
	 * Built once at class load from two bundle strings joined by a newline; it is shown inside a
	 * confirm dialog, so it must read as a yes/no question.
	 */
	private static final String WAR_EXISTS_MSG = new StringBuffer().append(
		m_rb.getString("wizard.appbuilder.step3.msg.war_already_exists")).append("\n").append(
			m_rb.getString("wizard.appbuilder.step2.template_exists.msg_2")).toString();

	private static final String DIR_EXISTS_MSG = new StringBuffer().append(
		m_rb.getString("wizard.appbuilder.step3.msg.directory_exists")).append("\n\n").append(
			m_rb.getString("wizard.appbuilder.step3.msg.want_to_proceed")).toString();

	private static final String SETTING_REQUIRED = m_rb.getString("wizard.appbuilder.step1.label.setting_required");
	private static final String RESERVED_NAME = m_rb.getString("wizard.appbuilder.step3.title.reserved_name");
	private static final String NO_WAR = m_rb.getString("wizard.appbuilder.step3.msg.no_war");
	private static final String NO_JSP = m_rb.getString("wizard.appbuilder.step3.msg.no_jsp");
	private static final String NO_MAP = m_rb.getString("wizard.appbuilder.step3.msg.no_map");
	private static final String BAD_TIMEOUT = m_rb.getString("wizard.appbuilder.step3.msg.bad_timeout");
	private static final String BAD_ALIAS = m_rb.getString("wizard.appbuilder.step3.msg.bad_alias");

	// Create UI components

	private JPanel m_panel = null;
	private JTextField m_warText = new JTextField(30);
	private JTextField m_jspText = new JTextField(30);
	private JTextField m_mapFile = new JTextField(30);
	private JTextArea m_dirText = new JTextArea();
	private JTextField m_urlText = new JTextField();
	private JTextField m_timeoutText = new JTextField(30);
	private JButton m_dirBrowseButton = new JButton("...");
	private JButton m_mapBrowseButton = new JButton("...");

	private FilenameListener m_textListen = new FilenameListener();
	private FilenameAdapter m_textAdapt = new FilenameAdapter(this);

	private JRadioButton m_buttonStandard = new JRadioButton(m_rb.getString("wizard.appbuilder.step3.button.deploy_standard"));
	private JRadioButton m_buttonCustom = new JRadioButton(m_rb.getString("wizard.appbuilder.step3.button.deploy_custom"));
	private ButtonGroup m_bgroup = new ButtonGroup();

	private JCheckBox   m_forwardCheckBox  = null;
	private JTextField  m_forwardingAlias = new JTextField("mapxtremealias");
	/**
	 * Must be settled before the constructor lays out the panel, because the alias row is added
	 * only while this is true; parseMapXtremeURL may clear it earlier in the constructor.
	 */
	private boolean	    m_bDisplayAliasField = true;

	/**
	 * Overwritten by parseMapXtremeURL with the first path segment of the service URL;
	 * validateAlias builds its probe URLs from it.
	 */
	private String      m_forwardingContext = "mxtcontext";

	private MJMFileChooser m_fileChooser;
	private MJMFileChooser m_mapChooser;


	private MJMRequestDispatcher m_rd = MJMRequestDispatcher.getDispatcher();
	/**
	 * Starts empty rather than null so that parseMapXtremeURL and validatePage still work on a
	 * string if the service lookup fails before assignment.
	 */
	private String m_mxtUrl = "";
	private String m_mmUrl = null;
	private String m_routingUrl = null;
	private String m_serverEncoding = null;

	// Initialize internal variables
	private boolean m_bForward = false;
	/**
	 * Holds the directory chosen for custom deployment; it is kept apart from m_dirText because
	 * refreshGUI overwrites that field with the standard directory whenever standard mode is
	 * active.
	 */
	private String m_customDir = "";
	private String m_standardDir = "";

	private String m_EMSDir = "";
	/**
	 * Placeholder root used in the displayed URL until parseMapXtremeURL replaces it with the
	 * scheme, host and port of the service URL.
	 */
	private String m_rootURL = "http://hostname:port";

	/**
	 * Constructs the page.
	 */
	public AppBuilderStep3()
	{
		super("step3", m_rb.getString("wizard.appbuilder.step3.title"), WizardPage.FINISH | WizardPage.BACK, null, "step2");

		// Get url information from server.
		try
		{
			// Each server lookup sits in its own try block, so a failure in one still lets the
			// others and the page layout run; a failed lookup leaves its field at the initial
			// value.
			FetchServiceResponse resp = (FetchServiceResponse) m_rd.sendRequest(
				new FetchServiceRequest(MJMServiceType.MAPXTREME));
			m_mxtUrl = resp.getService().getURL();
			// Throwing here skips parseMapXtremeURL, so m_rootURL, the context and the alias keep
			// their defaults; the catch below only prints the trace.
			if (m_mxtUrl == null)
			{
				throw new RuntimeException("The MapXtreme Java service is not available on the server.");
			}
			// Must run before the layout code below, since it may hide the alias row and it sets
			// the forwarding context and alias text.
			parseMapXtremeURL();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			FetchServiceResponse resp = (FetchServiceResponse) m_rd.sendRequest(
				new FetchServiceRequest(MJMServiceType.MAPMARKER));
			m_mmUrl = resp.getService().getURL();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			FetchServiceResponse resp = (FetchServiceResponse) m_rd.sendRequest(
				new FetchServiceRequest(MJMServiceType.ROUTING));
			m_routingUrl = resp.getService().getURL();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// Get encoding information.
			ServerInfoResponse response = (ServerInfoResponse) m_rd.sendRequest(
				new ServerInfoRequest());
			m_serverEncoding = response.getPreferredEncoding();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JLabel nameOfWARLabel    = new JLabel(m_rb.getString("wizard.appbuilder.step3.label.name_of_war"));
		JLabel warSuffixLabel    = new JLabel(".war");

		JLabel nameOfJSPLabel    = new JLabel(m_rb.getString("wizard.appbuilder.step3.label.name_of_jsp"));
		JLabel nameOfMapLabel    = new JLabel(m_rb.getString("wizard.appbuilder.step3.label.name_of_map"));
		JLabel jspSuffixLabel    = new JLabel(".jsp");

		JLabel whereToDeployLabel = new JLabel(m_rb.getString("wizard.appbuilder.step3.label.deployment_location"));
		JLabel finalURLLabel      = new JLabel(m_rb.getString("wizard.appbuilder.step3.label.url_of_final_app"));

		JLabel timeoutLabel       = new JLabel(m_rb.getString("wizard.appbuilder.step3.session_timeout"));
		JLabel aliasLabel         = new JLabel(m_rb.getString("wizard.appbuilder.step3.label.mapxtreme_alias"));

		m_forwardCheckBox  = new JCheckBox(m_rb.getString("wizard.appbuilder.step3.checkbox.use_forwarding"), false);
		m_forwardCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				m_bForward = m_forwardCheckBox.isSelected();
				refreshGUI();
			}
		});

		m_buttonStandard.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Save current value of the custom directory
				m_customDir = m_dirText.getText();
				refreshGUI();
			}
		});

		m_buttonCustom.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				refreshGUI();
			}
		});

		m_bgroup.add(m_buttonStandard);
		m_bgroup.add(m_buttonCustom);

		m_dirText.setEditable(false);
		m_urlText.setEditable(false);

		// The same key adapter and document listener serve both name fields, so both filter
		// characters the same way and both refresh the URL on every edit.
		m_warText.addKeyListener(m_textAdapt);
		m_jspText.addKeyListener(m_textAdapt);

		m_warText.getDocument().addDocumentListener(m_textListen);
		m_jspText.getDocument().addDocumentListener(m_textListen);

		m_fileChooser = new MJMFileChooser();
		m_fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		m_fileChooser.setDialogTitle(m_rb.getString("wizard.appbuilder.step3.title.choose_directory"));

		m_dirBrowseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				String fileName = m_dirText.getText();
				// An empty field leaves the chooser on its default directory rather than pointing
				// it at an empty path.
				if (fileName.trim().length() > 0)
				{
					m_fileChooser.setCurrentDirectory(new File(fileName));
				}
				int returnValue = m_fileChooser.showOpenDialog(m_panel);

				File file = m_fileChooser.getSelectedFile();

				if (file != null && returnValue == JFileChooser.APPROVE_OPTION)
				{
					// Only the saved field is updated; refreshGUI then copies it into the
					// read-only text area, which the user cannot edit directly.
					m_customDir = file.getPath();
					refreshGUI();
				}
			}
		});

		m_mapChooser = new MJMFileChooser();
		m_mapChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		m_mapChooser.setDialogTitle(m_rb.getString("wizard.appbuilder.step3.title.choose_map"));
		m_mapChooser.setFileFilter(MAPS_FILTER);

		m_mapBrowseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				String mapDirectory = m_mapFile.getText();
				if (mapDirectory.trim().length() > 0)
				{
					File file = new File(mapDirectory);
					// account for default map file
					if (mapDirectory.endsWith(".mdf") || mapDirectory.endsWith(".gst"))
					{
						file = file.getParentFile();
					}
					m_mapChooser.setCurrentDirectory(file);
				}
				int returnValue = m_mapChooser.showOpenDialog(m_panel);

				File file = m_mapChooser.getSelectedFile();

				if (file != null && returnValue == JFileChooser.APPROVE_OPTION)
				{
					m_mapFile.setText(file.getPath());
				}
			}
		});

		m_panel = new JPanel(new GridBagLayout());
		Insets insSpace = new Insets(1,1,10,1);
		Insets insWhatMeansWhat = new Insets(30,1,1,1);
		Dimension butSize = new Dimension(24,24);
		m_dirBrowseButton.setPreferredSize(butSize);
		// Starts disabled because standard deployment is selected by default; refreshGUI enables
		// it only in custom mode.
		m_dirBrowseButton.setEnabled(false);
		m_mapBrowseButton.setPreferredSize(butSize);

		GridBagConstraints cons = new GridBagConstraints();
		cons.gridwidth = 1;
		cons.gridheight = 1;
		cons.gridy = 0;
		cons.gridx = 0;
		cons.insets = insSpace;
		cons.anchor = GridBagConstraints.EAST;
		m_panel.add(nameOfWARLabel, cons);

		cons.gridx = 1;
		cons.anchor = GridBagConstraints.CENTER;
		m_panel.add(m_warText, cons);

		cons.gridx = 2;
		cons.anchor = GridBagConstraints.WEST;
		m_panel.add(warSuffixLabel, cons);

		cons.gridy++;
		cons.gridx = 0;
		cons.insets = insSpace;
		cons.anchor = GridBagConstraints.EAST;
		m_panel.add(nameOfJSPLabel, cons);

		cons.gridx = 1;
		cons.anchor = GridBagConstraints.CENTER;
		m_panel.add(m_jspText, cons);

		cons.gridx = 2;
		cons.anchor = GridBagConstraints.WEST;
		m_panel.add(jspSuffixLabel, cons);

		cons.gridy++;
		cons.gridx = 0;
		cons.insets = insSpace;
		cons.anchor = GridBagConstraints.EAST;
		m_panel.add(nameOfMapLabel, cons);

		cons.gridx = 1;
		cons.anchor = GridBagConstraints.CENTER;
		m_panel.add(m_mapFile, cons);

		cons.gridx = 2;
		cons.anchor = GridBagConstraints.WEST;
		m_panel.add(m_mapBrowseButton, cons);

		// where to deploy
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 1;
		cons.insets = new Insets(0,1,0,1);
		cons.anchor = GridBagConstraints.EAST;
		m_panel.add(whereToDeployLabel, cons);

		cons.gridx = 1;
		cons.gridwidth=2;
		cons.anchor = GridBagConstraints.WEST;
		m_panel.add(m_buttonStandard, cons);

		cons.gridy++;
		m_panel.add(m_buttonCustom, cons);

		cons.gridy++;
		cons.gridx = 1;
		cons.gridwidth = 1;
		cons.insets = insSpace;
		// The directory area stretches across its cell because it is a JTextArea built without a
		// column count.
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.CENTER;
		m_panel.add(m_dirText, cons);

		cons.gridx = 2;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.WEST;
		m_panel.add(m_dirBrowseButton, cons);

		cons.gridy++;
		cons.gridx = 0;
		m_panel.add(Box.createVerticalStrut(20), cons);

		// Forwarding:
		cons.gridx = 1;
		cons.gridwidth=2;
		m_panel.add(m_forwardCheckBox, cons);

		cons.gridy++;
		// When the alias row is skipped, gridy is not advanced, so the timeout row moves up into
		// its place.
		if (m_bDisplayAliasField)
		{
			cons.gridx = 0;
			cons.gridwidth = 1;
			cons.fill = GridBagConstraints.NONE;
			cons.anchor = GridBagConstraints.EAST;
			m_panel.add(aliasLabel, cons);
			cons.gridx = 1;
			cons.anchor = GridBagConstraints.WEST;
			cons.fill = GridBagConstraints.HORIZONTAL;
			m_panel.add(m_forwardingAlias, cons);

			cons.gridy++;
		}

		// Session timeout
		cons.gridx = 0;
		cons.gridwidth = 1;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.EAST;
		m_panel.add(timeoutLabel, cons);
		cons.gridx = 1;
		cons.anchor = GridBagConstraints.WEST;
		m_panel.add(m_timeoutText, cons);

		// Final url
		cons.gridy++;
		cons.gridx = 0;
		// The URL label and field span columns 0 and 1 and fill them, so a long URL gets the full
		// width.
		cons.gridwidth = 2;
		cons.insets = insWhatMeansWhat;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.EAST;
		m_panel.add(finalURLLabel, cons);
		cons.gridy++;
		cons.insets = insSpace;
		m_panel.add(m_urlText, cons);
		cons.gridy++;

		add(m_panel);

		// Set some reasonable defaults
		setDefaults();

		// Updates the GUI with defaults now assigned to M_* variables
		refreshGUI();
	}

	/**
	 * Sets some defaults for the GUI.
	 */
	private void setDefaults()
	{
		final String jspName = "map";
		final String timeOut = "15";

		// The timeout is entered as text; validatePage later requires it to parse as an integer of
		// at least 1.
		m_timeoutText.setText(timeOut);
		m_jspText.setText(jspName);

		m_urlText.setFont(new Font("Courier", Font.PLAIN, 12));

		if (VMInfo.isInsideApplet())
		{
			m_urlText.setEnabled(false);
		}

		m_buttonStandard.setSelected(true);
		m_bForward = false;
		m_forwardCheckBox.setSelected(m_bForward);

		try
		{
			// If this request fails, m_standardDir and m_EMSDir both stay empty strings, so the
			// directory field and the custom default start empty.
			ContainerInfoResponse response = (ContainerInfoResponse) m_rd.sendRequest(
				new ContainerInfoRequest());
			m_standardDir = response.getWebAppsDirectory();
			m_EMSDir = response.getContextPath();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Grab default map file from server
		try
		{
			MapPreferencesResponse response = (MapPreferencesResponse) m_rd.sendRequest(
				new MapPreferencesRequest());
			// Fills the map field from the server's preference; validatePage rejects it unless it
			// ends in .mdf or .gst.
			m_mapFile.setText(response.getDirectory());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Assign M_ defaults
		m_customDir = m_standardDir;

		// Assign UI defaults
		m_dirText.setText(m_standardDir);
	}

	/**
	 * Causes the GUI to refresh.
	 */
	private void refreshGUI()
	{
		// Called after every relevant change, so the displayed state is always recomputed from the
		// fields rather than patched step by step.
		if (m_buttonCustom.isSelected())
		{
			m_dirBrowseButton.setEnabled(true);
			m_dirText.setText(m_customDir);
			// The checkbox is cleared on screen, but m_bForward is left as it was, so returning to
			// standard mode brings the earlier choice back.
			m_forwardCheckBox.setSelected(false);
			m_forwardCheckBox.setEnabled(false);

			if (m_bDisplayAliasField)
			{
				m_forwardingAlias.setEnabled(false);
			}

			// A custom location has no known web root, so no URL can be built for it.
			m_urlText.setText(m_rb.getString("wizard.appbuilder.step3.label.url_is_undefined"));
		}
		else
		{
			m_dirBrowseButton.setEnabled(false);
			m_dirText.setText(m_standardDir);
			m_forwardCheckBox.setSelected(m_bForward);
			m_forwardCheckBox.setEnabled(true);

			if (m_bDisplayAliasField)
			{
				m_forwardingAlias.setEnabled(m_bForward);
			}

			String url = m_rootURL + "/" + m_warText.getText()
			+ "/" + m_jspText.getText() + ".jsp";

			m_urlText.setText(url);
		}
	}


	/**
	 * Verifies page settings.
	 * @return true if page is valid
	 */
	public boolean validatePage()
	{
		String title = null;
		String msg = null;
		boolean bValid;

		// Validate entries
		String warName = m_warText.getText().toLowerCase();
		// Checks run in a fixed order and only the first failure is reported, with focus moved to
		// the field at fault.
		if (warName.length()  < 1)
		{
			title = SETTING_REQUIRED;
			msg   = NO_WAR;
			m_warText.requestFocus();
		}
		// Make sure they don't name it a reserved word.
		else if (warName.startsWith("mapxtreme")
			|| warName.startsWith("ems")
			|| warName.startsWith("mapmarker")
			|| warName.startsWith("routing")
			|| warName.equals("admin")
			|| warName.equals("examples")
			|| warName.equals("root"))
		{
			title = RESERVED_NAME;
			msg   = m_rb.getString("wizard.appbuilder.step3.msg.reserved_name");
			m_warText.requestFocus();
		}
		else if (m_jspText.getText().length() < 1)
		{
			title = SETTING_REQUIRED;
			msg   = NO_JSP;
			m_jspText.requestFocus();
		}
		else if (!isMapFile(m_mapFile.getText()))
		{
			title = SETTING_REQUIRED;
			msg   = NO_MAP;
			m_mapFile.requestFocus();
		}
		else if (m_forwardCheckBox.isSelected() && !validateAlias())
		{
			title = SETTING_REQUIRED;
			msg   = BAD_ALIAS;
			m_forwardingAlias.requestFocus();
		}
		else if (m_timeoutText.getText().trim().length() < 1)
		{
			title = SETTING_REQUIRED;
			msg   = BAD_TIMEOUT;
			m_timeoutText.requestFocus();
		}
		else
		{
			// Make sure timeout is valid
			try
			{
				// parseInt receives the untrimmed text, so 15 passes, 0 or -5 fail the range test,
				// and abc or " 15" land in the catch below.
				if (Integer.parseInt(m_timeoutText.getText()) < 1)
				{
					title = SETTING_REQUIRED;
					msg   = BAD_TIMEOUT;
					m_timeoutText.requestFocus();
				}
			}
			// Not a valid entry
			catch (Exception ex)
			{
				title = SETTING_REQUIRED;
				msg   = BAD_TIMEOUT;
				m_timeoutText.requestFocus();
			}
		}

		// Something didn't check out
		if (msg != null)
		{
			// Field errors stop here: the existence check and the property copy are skipped.
			JOptionPane.showMessageDialog(this, msg, title, JOptionPane.WARNING_MESSAGE);
			bValid = false;
		}
		else
		{
			bValid = true;

			try
			{
				// Check if war already exists at specified location
				String  dir                = m_dirText.getText();
				Iterator iterFiles         = null;

				// Asks the server to list the applications in the target directory, so name
				// collisions are checked against the server's file system, not the client's.
				ExistingAppsRequest freq = new ExistingAppsRequest(dir, true);
				ExistingAppsResponse fresp =
					(ExistingAppsResponse) m_rd.sendRequest(freq);

				if (fresp != null)
				{
					iterFiles = fresp.getApps().iterator();
					// Stops at the first match; for warName demo, an entry demo.war gives the
					// archive warning and an entry demo gives the directory warning.
					while (msg == null && iterFiles.hasNext() == true)
					{
						WebArchive webArchive = (WebArchive) iterFiles.next();

						if (webArchive.getName().equalsIgnoreCase(warName + ".war"))
						{
							// Found WAR
							msg = WAR_EXISTS_MSG;
							title = m_rb.getString("wizard.appbuilder.step3.title.war_exists");
						}
						else if (webArchive.getName().equalsIgnoreCase(warName))
						{
							// Found Directory
							msg = DIR_EXISTS_MSG;
							title = m_rb.getString("wizard.appbuilder.step3.title.directory_exists");
						}
					}

					if (msg != null)
					{
						// Show warning dialog
						JPanel messagePanel = new JPanel();
						messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));

						// A disabled, non-opaque text area is used as a wrapping label so that
						// long messages break into lines inside the confirm dialog.
						JTextArea label = new JTextArea(msg);
						label.setEnabled(false);
						label.setDisabledTextColor(Color.black);
						label.setFont(UIManager.getFont("Label.font"));
						label.setEditable(false);
						label.setOpaque(false);
						label.setLineWrap(true);
						label.setWrapStyleWord(true);
						label.setSize(300, 120);
						messagePanel.add(label);

						int response = JOptionPane.showConfirmDialog(
							this,
							messagePanel,
							title,
							JOptionPane.YES_NO_OPTION);

						// Only an explicit Yes accepts the page; No or closing the dialog
						// rejects it.
						if (response != JOptionPane.YES_OPTION)
						{
							m_warText.requestFocus();
							bValid = false;
						}
					}
				}
			}
			catch (Exception ioex)
			{
				ioex.printStackTrace();
			}
		}

		if (bValid)
		{
			WebAppProperties wzProps = getWizard().getAppProperties();

			wzProps.setDirectory(m_dirText.getText());
			wzProps.setWARFile(m_warText.getText());
			wzProps.setJSPFile(m_jspText.getText());
			wzProps.setURL(m_urlText.getText());
			// Cannot throw here, since the same text already passed parseInt above when bValid is
			// true.
			wzProps.setTimeout(Integer.parseInt(m_timeoutText.getText()));
			wzProps.setUseForwarding(m_forwardCheckBox.isSelected());
			// The alias text is stored even when forwarding is off; the forwarding flag stored
			// above tells the consumer whether to use it.
			wzProps.setForwardingAlias(m_forwardingAlias.getText());
			wzProps.setForwardingContext(m_forwardingContext);
			wzProps.setCustomLocation(m_buttonCustom.isSelected());
			wzProps.setDefaultMapFile(m_mapFile.getText());
			wzProps.setEMSDirectory(m_EMSDir);
			wzProps.setMapXtremeURL(m_mxtUrl);
			wzProps.setMapMarkerURL(m_mmUrl);
			wzProps.setRoutingURL(m_routingUrl);
			wzProps.setServerEncoding(m_serverEncoding);
		}
		return bValid;
	}

	/**
	 * Determines if a file name indicates that is can be a map file.
	 *
	 * @param theFileName file path
	 * @return true if file can be a map file
	 */
	boolean isMapFile(String theFileName)
	{
		boolean bIsMapFile = false;
		// The test ignores case, so C:/maps/World.MDF is accepted; a name with no extension, or an
		// empty string, is rejected.
		if (theFileName.toLowerCase().endsWith(".mdf")
			|| theFileName.toLowerCase().endsWith(".gst"))
		{
			bIsMapFile = true;
		}
		return bIsMapFile;
	}

	/**
	 * Parses the URL returned from the server.  Comes in as http://host:port/context/alias.
	 */
	private void parseMapXtremeURL()
	{
		int pathStart = m_mxtUrl.indexOf("/", 7);
		m_rootURL = m_mxtUrl.substring(0, pathStart);

		String noPort = m_mxtUrl.substring(pathStart);

		// For the tail /ctx/alias the slash after the context is at 4; a tail with only one slash
		// has no alias, so the context and alias defaults are kept.
		int firstSlash = noPort.indexOf("/", 1);

		if (firstSlash <= -1)
		{
			return;
		}

		m_forwardingContext = noPort.substring(1, firstSlash);

		// The alias is whatever follows the last slash, so /ctx/servlet/alias gives context ctx
		// and alias alias.
		int secondSlash = noPort.lastIndexOf("/");

		if (secondSlash <= -1)
		{
			return;
		}

		m_forwardingAlias.setText(noPort.substring(secondSlash + 1));
		// hide the alias field when the server's alias is not a com.zalberio. class name and is reachable
		if (!m_forwardingAlias.getText().startsWith("com.zalberio.")
			&& validateAlias())
		{
			m_bDisplayAliasField = false;
		}
	}

	/**
	 * Checks whether or not MapXtreme can be accessed via entered alias.
	 * @return true if the resource exists
	 */
	boolean validateAlias()
	{
		// Probes the server with HTTP requests and returns true on the first HTTP 200; false means
		// no candidate answered with 200 or the alias is empty.
		boolean bValid = false;

		String[] urls = new String[2];
		String alias = m_forwardingAlias.getText();
		String slash = "/";
		String baseURL = null;
		String url = m_rd.getURL();
		if (url != null && url.length() > 0)
		{
			int idx = url.indexOf(slash, 8);
			if (idx > 0)
			{
				baseURL = url.substring(0, idx);
			}
		}
		if (baseURL == null || baseURL.length() == 0)
		{
			baseURL = m_rootURL;
		}

		if (alias.length() > 0)
		{
			// Two forms are tried in order, base/context/servlet/alias and then
			// base/context/alias, each with debug=true appended.
			urls[0] = new StringBuffer().append(baseURL).append(slash).append(m_forwardingContext).append("/servlet").
				append(slash).append(alias).append("?debug=true").toString();
			urls[1] = new StringBuffer().append(baseURL).append(slash).append(m_forwardingContext).append(slash).
				append(alias).append("?debug=true").toString();
			for (int i = 0; i < urls.length; i++)
			{
				try
				{
					URL u = new URL(urls[i]);
					HttpURLConnection uc = (HttpURLConnection) u.openConnection();
					if (uc.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						bValid = true;
						uc.disconnect();
						break;
					}
					else
					{
						uc.disconnect();
					}
				}
				catch (Exception e)
				{
					// do nothing.
				}
			}
		}
		return bValid;
	}

	/**
	 * Moves the focus to the war name field once the page is initialized.
	 */
	public void finishInitializing()
	{
		// Change focus to war name text field
		m_warText.requestFocus();
	}

	/**
	 * Listens for text field changes so GUI can be updated accordingly.
	 */
	class FilenameListener implements DocumentListener
	{
		/**
		 * Called when attribute changed.
		 * @param e document event object
		 */
		public void changedUpdate(DocumentEvent e)
		{
			refreshGUI();
		}

		/**
		 * Called when text removed.
		 * @param e document event object
		 */
		public void removeUpdate(DocumentEvent e)
		{
			refreshGUI();
		}

		/**
		 * Called when text inserted.
		 * @param e document event object
		 */
		public void insertUpdate(DocumentEvent e)
		{
			refreshGUI();
		}
	}

	/**
	 * Only allows a subset of characters to be entered in text fields.
	 */
	static class FilenameAdapter extends KeyAdapter
	{
		private final AppBuilderStep3 owner;

		/**
		 * Constructs adapter with reference to container.
		 *
		 * @param theOwner container providing UI handler
		 */
		FilenameAdapter(AppBuilderStep3 theOwner)
		{
			owner = theOwner;
		}

		/**
		 * Determines if text is valid before allowing update.
		 * @param e key event for which to validate
		 */
		public void keyTyped(KeyEvent e)
		{
			// Consuming the typed event stops the listed characters from being inserted into the
			// archive or JSP name; every other character passes through unchanged.
			switch (e.getKeyChar())
			{
				case ' ':
				case '*':
				case '.':
				case '/':
				case ':':
				case ';':
				case '<':
				case '>':
				case '?':
				case '@':
				case '^':
				case '|':
				case '\\':
				case '#':
				case '!':
				case '%':
				case '&':
				case ')':
				case '(':
				case '$':
					e.consume();
					break;
				default:
			}
		}
	}
}
