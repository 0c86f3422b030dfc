package com.zalberio.mjm.client.user;

import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Login dialog
 */
public class UserLoginDialog extends JDialog implements KeyListener
{

  // contents
  private JPanel jContentPane = null;
  // fields panel
  private JPanel jPanelFields = null;
  // commands panel
  private JPanel jPanelCommands = null;
  // command: login
  private JButton jButtonLogin = null;
  // command: cancel
  private JButton jButtonCancel = null;
  // label: user
  private JLabel jLabelUser = null;
  // label: password
  private JLabel jLabelPassword = null;
  // field: user
  private JTextField jTextFieldUser = null;
  // field: password
  private JPasswordField jPasswordField = null;
  // header panel
  private JPanel jPanelHeader = null;
  // header client name
  private JLabel jLabelHeader = null;

  private static final ResourceBundle m_rb = 
        ResourceBundle.getBundle("com.zalberio.mjm.MJMStrings");

  /**
   * This is the default constructor
   */
  public UserLoginDialog()
  {
    super();
    initialize();
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize()
  {

    this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    this.setResizable(false);
    this.setName("dialogUserLogin");
    // Because the dialog is modal, setVisible(true) blocks the caller until login succeeds or the
    // dialog is disposed.
    this.setModal(true);

    this.setTitle( getResourceValue("login.title") );
    // dialog size
    this.setSize(331, 200);

    // The getters below create their components lazily on first call and return the same instance
    // afterwards. Calling them again from login() reads the existing fields.
    this.setContentPane(getJContentPane());
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane()
  {
    if (jContentPane == null)
    {

      // create content panel
      jContentPane = new JPanel();
      // Y_AXIS stacks header, fields and commands in the order they are added.
      jContentPane.setLayout(new javax.swing.BoxLayout(jContentPane, javax.swing.BoxLayout.Y_AXIS));

      // add header
      jContentPane.add(getJPanelHeader(), null);
      // add user/password fields
      jContentPane.add(getJPanelFields(), null);
      // add commands panel
      jContentPane.add(getJPanelCommands(), null);

    }
    return jContentPane;
  }

  /**
   * This method initializes jPanelFields
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelFields()
  {

    if (jPanelFields == null)
    {
      // labels
      jLabelPassword = new JLabel();
      jLabelUser = new JLabel();
      // fields panel
      jPanelFields = new JPanel();
      jPanelFields.setLayout(new GridBagLayout());
      jPanelFields.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

      // set the border
      jPanelFields.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder()
                , getResourceValue("login.label.specify_user") ));
      jLabelUser.setText(getResourceValue("login.label.username"));

      jLabelPassword.setText(getResourceValue("login.label.password"));

      GridBagConstraints label_c = new GridBagConstraints();
      label_c.gridx = 0;
      label_c.gridy = 0;
      label_c.ipadx = 0;
      label_c.ipady = 0;
      // The top inset of 5 on the first row, against 10 on the second, keeps the first row close
      // to the titled border.
      label_c.insets = new Insets(5, 10, 10, 10);

      // add user field label
      jPanelFields.add(jLabelUser, label_c);
      label_c.gridx = 0;
      label_c.gridy = 1;
      label_c.insets = new Insets(10, 10, 10, 10);

      // add password field label
      jPanelFields.add(jLabelPassword, label_c);
      // fields constraint
      GridBagConstraints field_c = new GridBagConstraints();
      field_c.gridx = 1;
      field_c.gridy = 0;
      field_c.weightx = 1.0D;
      field_c.fill = GridBagConstraints.HORIZONTAL;
      field_c.insets = new Insets(5, 10, 10, 10);

      // add user field
      jPanelFields.add(getJTextFieldUser(), field_c);
      field_c.gridx = 1;
      field_c.gridy = 1;
      field_c.weightx = 1.0D;
      field_c.fill = GridBagConstraints.HORIZONTAL;
      field_c.insets = new Insets(10, 10, 10, 10);      

      // add password field
      jPanelFields.add(getJPasswordField(), field_c);

      // prefill the fields with the current user
      NamedResUser user = NamedResUser.getUser();
      // Fields are prefilled only when a user name is already held. After a failed login the user
      // is reset, so the next dialog opens empty.
      if (user.getName() != null)
      {
        getJTextFieldUser().setText(user.getName());
        getJPasswordField().setText(user.getPassword());
      }
    }
    
    return jPanelFields;
  }

  /**
   * This method initializes jPanelCommands
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelCommands()
  {
    if (jPanelCommands == null)
    {

      // create commands panel
      jPanelCommands = new JPanel();
      jPanelCommands.add(getJButtonLogin(), null);
      jPanelCommands.add(getJButtonCancel(), null);

    }
    return jPanelCommands;
  }

  /**
   * This method initializes jButtonLogin
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonLogin()
  {
    if (jButtonLogin == null)
    {
      jButtonLogin = new JButton();
      jButtonLogin.setName("Login");
      jButtonLogin.setPreferredSize(new java.awt.Dimension(74, 22));

      jButtonLogin.setText( getResourceValue("login.button.login") );
      // Enter is handled by the key listeners, not by a default button. This call only marks the
      // button as selected.
      jButtonLogin.setSelected(true);
      jButtonLogin.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          login();
        }
      });

      // register key listener
      jButtonLogin.addKeyListener(this);
    }
    return jButtonLogin;
  }

  /**
   * This method initializes jButtonCancel
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonCancel()
  {
    if (jButtonCancel == null)
    {
      jButtonCancel = new JButton();
      jButtonCancel.setName("Exit");
      jButtonCancel.setPreferredSize(new java.awt.Dimension(74, 22));

      jButtonCancel.setText( getResourceValue("login.button.exit") );
      jButtonCancel.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          dispose();
        }
      });
    }
    return jButtonCancel;
  }

  /**
   * This method initializes jTextFieldUser
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getJTextFieldUser()
  {
    if (jTextFieldUser == null)
    {

      jTextFieldUser = new JTextField();
      // The width 4 is only a minimum hint. fill=HORIZONTAL with weightx 1.0 stretches the field
      // across the column.
      jTextFieldUser.setPreferredSize(new java.awt.Dimension(4, 22));

      // register listener
      jTextFieldUser.addKeyListener(this);
    }
    return jTextFieldUser;
  }

  /**
   * This method initializes jPasswordField
   * 
   * @return javax.swing.JPasswordField
   */
  private JPasswordField getJPasswordField()
  {
    if (jPasswordField == null)
    {

      jPasswordField = new JPasswordField();

      // register listener
      jPasswordField.addKeyListener(this);
    }
    return jPasswordField;
  }

  /**
   * Notification that the specified key was pressed
   */
  public void keyPressed(java.awt.event.KeyEvent e)
  {
    // login: on enter pressed
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      // A listener shared by both fields and the login button means Enter anywhere in them
      // submits.
      login();
    }
  }

  /**
   * Notification that the specified key was released
   */
  public void keyReleased(java.awt.event.KeyEvent e)
  {
    // ignore
  }

  /**
   * Notification that the specified key was typed
   */
  public void keyTyped(java.awt.event.KeyEvent e)
  {
    // ignore
  }

  /**
   * This method initializes jPanelHeader
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJPanelHeader()
  {
    if (jPanelHeader == null)
    {
      jPanelHeader = new JPanel();
      jPanelHeader.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      // The header is an empty 10-pixel-high strip used as top spacing.
      jPanelHeader.setPreferredSize(new java.awt.Dimension(424, 10));
    }
    return jPanelHeader;
  }

  /**
   * validates the user and quits the dialog
   */
  private void login()
  {
    NamedResUser user = NamedResUser.getUser();

    // set the user data
    user.setName( getJTextFieldUser().getText() );
    // getPassword returns a char array; valueOf turns it into the String the user object stores.
    user.setPassword( String.valueOf(getJPasswordField().getPassword()) );

    // try to validate the user
    boolean validated = false;
    // error message
    String message = null;
    
    try
    {
      // set wait cursor
      UserLoginDialog.this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
      // validate the user
      validated = user.validate();
      // if the user is successfully authorized quit the dialog
      if (validated)
      {
        dispose();
      }
      // get the error message
      else
      {
        // A reachable server that answers with a code other than 200 ends up here, not in the
        // catch.
        message = getResourceValue("login.msg.invalid_user");
      }
    } catch (RuntimeException e)
    {
      // use the exception message
      message = e.getMessage();

    }
    finally
    {
      // restore normal cursor
      UserLoginDialog.this.setCursor(java.awt.Cursor.getDefaultCursor());
    }

    // issue message if needed 
    if (!validated)
    {
      // validation failed
      JOptionPane.showMessageDialog(null
              , message
              , getResourceValue("login.msg.failed")
              , JOptionPane.ERROR_MESSAGE);

      // reset user data
      user.reset();
    }
  }

  /**
   * Returns a resource bundle value for specified key
   * @param key key
   * @return a resource bundle value or a key under markers if a specified one doesn't exist
   */
  private String getResourceValue(String key)
  {
    // A missing key shows up as the key between markers, for example "@login.title@", instead of
    // throwing.
    String value = null;
    try
    {
      // retrieve value
      value = m_rb.getString(key);
    }
    catch (Throwable t)
    {
      // source did not provide the value, use key under markers instead
      value = "@" + key + "@";
    }
    
    // return value
    return value;
  }
}
