/*
 * Modal dialog that collects a user name and password into the NamedResUser singleton and
 * validates it. Clicking Login, or pressing Enter in either field or on the Login button, runs
 * login, which disposes the dialog on success or shows an error and resets the singleton on
 * failure. Panels and controls are built lazily by getters on first use, and text comes from
 * lookup, which never throws.
 */
package com.zalberio.mjm.client.user;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Login Dialog for authenticating the named resources user.
 */
public class LoginDialog extends JDialog implements KeyListener {
  private JPanel mainPanel = null;
  private JPanel credentialsPanel = null;
  private JPanel buttonPanel = null;
  private JButton loginButton = null;
  private JButton exitButton = null;
  private JLabel usernameLabel = null;
  private JLabel passwordLabel = null;
  private JTextField usernameField = null;
  private JPasswordField passwordField = null;
  private JPanel headerPanel = null;
  private JLabel messageLabel = null;

	private static final ResourceBundle resources = ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

	public LoginDialog() {
		super();
		initialize();
	}
	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Closing the window only disposes it, just as Exit does, so the singleton keeps whatever
		// state it had.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setName("dialogUserLogin");
		// Being modal, showing the dialog blocks the caller until login succeeds or the dialog is
		// closed.
		this.setModal(true);
		this.setTitle(lookup("login.title"));
		this.setSize(331,200);
		this.setContentPane(getContentPanel());
	}
	/**
	 * This method initializes contentPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getContentPanel() {
		// Lazy getter; the header, credentials and button panels are stacked top to bottom in that
		// order.
		if(mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			mainPanel.add(getHeaderPanel(), null);
			mainPanel.add(getCredentialsPanel(), null);
			mainPanel.add(getButtonPanel(), null);
		}
		return mainPanel;
	}
	/**
	 * This method initializes credentialsPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getCredentialsPanel() {
		if (credentialsPanel == null) {
			passwordLabel = new JLabel();
			usernameLabel = new JLabel();
			credentialsPanel = new JPanel();
			credentialsPanel.setLayout(new GridBagLayout());
			credentialsPanel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
			credentialsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), lookup("login.label.specify_user")));
			usernameLabel.setText(lookup("login.label.username"));
			passwordLabel.setText(lookup("login.label.password"));
			// One constraints object is reused for all four cells: the labels go into column 0
			// with no weight or fill, and the fields go into column 1, where weightx 1.0 and
			// horizontal fill let them take any extra width.
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.ipadx = 0;
			c.ipady = 0;
			c.insets = new Insets(5, 10, 10, 10);
			credentialsPanel.add(usernameLabel, c);
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(10, 10, 10, 10);
			credentialsPanel.add(passwordLabel, c);
			c.gridx = 1;
			c.gridy = 0;
			c.weightx = 1.0D;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 10, 10, 10);
			credentialsPanel.add(getUsernameField(), c);
			c.gridx = 1;
			c.gridy = 1;
			c.weightx = 1.0D;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(10, 10, 10, 10);
			credentialsPanel.add(getPasswordField(), c);

			// Prefills the fields only if the singleton still holds a name; a failed login resets
			// it, so after a failure nothing is prefilled the next time the dialog is built.
			NamedResUser user = NamedResUser.getUser();
			if (user.getName()!=null) {
				getUsernameField().setText(user.getName());
				getPasswordField().setText(user.getPassword());
			}


		}
		return credentialsPanel;
	}
	/**
	 * This method initializes buttonPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.add(getLoginButton(), null);
			buttonPanel.add(getExitButton(), null);
		}
		return buttonPanel;
	}
	/**
	 * This method initializes loginButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getLoginButton() {
		if (loginButton == null) {
			loginButton = new JButton();
			loginButton.setName("Login");
			loginButton.setPreferredSize(new java.awt.Dimension(74,22));
			loginButton.setText(lookup("login.button.login"));
			loginButton.setSelected(true);
			// The button action and the Enter key both call login.
			loginButton.addActionListener(new ActionListener() {
				    public void actionPerformed(ActionEvent e) {
				    	login();
				    }
			});
			// Enter pressed while the button has focus also logs in, through keyPressed.
			loginButton.addKeyListener(this);
		}
		return loginButton;
	}
	/**
	 * This method initializes exitButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getExitButton() {
		if (exitButton == null) {
			exitButton = new JButton();
			exitButton.setName("Exit");
			exitButton.setPreferredSize(new java.awt.Dimension(74,22));
			exitButton.setText(lookup("login.button.exit"));
			exitButton.addActionListener(new ActionListener() {
				    public void actionPerformed(ActionEvent e) {
				    	LoginDialog.this.dispose();
				    }
			});
		}
		return exitButton;
	}
	/**
	 * This method initializes usernameField
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getUsernameField() {
		if (usernameField == null) {
			usernameField = new JTextField();
			// Only the 22-pixel height matters here, because the horizontal fill in the grid sets
			// the width.
			usernameField.setPreferredSize(new java.awt.Dimension(4,22));
			usernameField.addKeyListener(this);
		}
		return usernameField;
	}
	/**
	 * This method initializes passwordField
	 *
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
			passwordField.addKeyListener(this);
		}
		return passwordField;
	}

	/**
	 * Shared by both fields and the Login button; only Enter is handled and other keys are
	 * ignored.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode()==KeyEvent.VK_ENTER)
			login();
	}
	public void keyReleased(KeyEvent e) {
	}
	public void keyTyped(KeyEvent e) {
	}


	/**
	 * This method initializes headerPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JPanel();
			headerPanel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
			// Acts as a 10-pixel-high spacer above the credentials panel.
			headerPanel.setPreferredSize(new java.awt.Dimension(424, 10));
		}
		return headerPanel;
	}




	private void login() {
		boolean success = false;
		String errorMsg = null;

		NamedResUser user = NamedResUser.getUser();
		// setName calls reset on the singleton, which also clears the password, role, cached
		// encryption and validated flag, so it must come before setPassword, or the password would
		// be lost.
		user.setName( getUsernameField().getText() );
		user.setPassword( String.valueOf( getPasswordField().getPassword() ) );

		try {
			// validate makes a blocking server call, so the wait cursor is shown during it and
			// restored in finally, even when validation throws.
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			success = user.validate();
			if (success)
				dispose();
			else
				errorMsg = lookup("login.msg.invalid_user");
		} catch (RuntimeException e) {
			// validate throws RuntimeException when the server call fails, so its message is shown
			// instead of the invalid-user text.
			errorMsg = e.getMessage();
		} finally {
			setCursor( Cursor.getDefaultCursor() );
		}

		// Reached both for rejected credentials and for errors; reset then clears name and
		// password, so no unvalidated credentials stay in the singleton, though the text fields
		// keep what was typed.
		if (!success) {
			JOptionPane.showMessageDialog(null, errorMsg, lookup("login.msg.failed"), JOptionPane.ERROR_MESSAGE);
			user.reset();
		}
	}


	private String lookup( String key ) {
		String value = null;
		try {
			value =  resources.getString( key );
		} catch( Throwable exc ) {
			value = "@" + key + "@";
		}
		return value;
	}
}
