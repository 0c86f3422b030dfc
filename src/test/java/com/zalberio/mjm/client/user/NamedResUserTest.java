/*
 * Tests logging in against a named-resource servlet on a local Jetty server, using a users file
 * written to a temporary folder. Setup writes that file, points a system property at it, starts
 * the server and redirects the shared properties manager to the server's URL. Teardown stops the
 * server, clears the property, resets the user from getUser() and restores the manager's old URL.
 */
package com.zalberio.mjm.client.user;

import static com.zalberio.Fields.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalberio.Jetty;
import com.zalberio.jndi.namedres.explorer.NamedResourcesPropertiesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The login against the named-resource servlet, with the users of a
 * properties file. The dialog part runs under Xvfb.
 */
public class NamedResUserTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Server m_server;
  private String m_oldURL;

  @Before
  public void setUp() throws Exception
  {
    File users = tmp.newFile("users.properties");
    FileOutputStream out = new FileOutputStream(users);
    out.write("ann=secret,Administrator\n".getBytes("UTF-8"));
    out.close();
    // The line gives a name, a password and a role. The property points EMUserHelper at this file.
    System.setProperty(EMUserHelper.USERS_PROPERTY, users.getPath());

    m_server = Jetty.namedResources(tmp.newFolder("resources"));
    // The old URL is saved so that tearDown can put the manager back for later tests.
    m_oldURL = NamedResourcesPropertiesManager.getManager().getURL();
    NamedResourcesPropertiesManager.getManager().setURL(Jetty.base(m_server) + "/namedresource");
  }

  @After
  public void tearDown() throws Exception
  {
    m_server.stop();
    System.clearProperty(EMUserHelper.USERS_PROPERTY);
    // Clears the login state of the user from getUser(), which both tests read.
    NamedResUser.getUser().reset();
    NamedResourcesPropertiesManager.getManager().setURL(m_oldURL);
  }

  @Test
  public void listedUserIsLetInByTheDialog() throws Exception
  {
    UserLoginDialog dialog = new UserLoginDialog();
    ((JTextField) get(dialog, "jTextFieldUser")).setText("ann");
    ((JPasswordField) get(dialog, "jPasswordField")).setText("secret");
    // login is reached only by reflection here. The fields it reads are filled through their field
    // names first.
    Method login = UserLoginDialog.class.getDeclaredMethod("login", new Class[0]);
    login.setAccessible(true);
    login.invoke(dialog, new Object[0]);

    assertTrue(NamedResUser.getUser().isValid());
    assertTrue(NamedResUser.getUser().isAdmin());
    // The dialog is checked to be no longer displayable after a successful login.
    assertFalse(dialog.isDisplayable());
  }

  @Test
  public void wrongPasswordIsRefused()
  {
    NamedResUser user = NamedResUser.getUser();
    user.setName("ann");
    user.setPassword("wrong");
    // validate() reports the refusal, and the user is still not valid afterwards.
    assertFalse(user.validate());
    assertFalse(user.isValid());
  }
}
