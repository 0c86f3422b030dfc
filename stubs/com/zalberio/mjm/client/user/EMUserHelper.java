// Stand-in for the sign-in service and its client helper: users come from a properties file named by a system property.
package com.zalberio.mjm.client.user;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Encodes a user for the Authorization request and checks it against the
 * users listed in the file named by the system property
 * <code>com.zalberio.mjm.users</code>. Each line is <code>name=password</code>
 * or <code>name=password,Role</code> (Administrator, DataAdmin or User).
 * No user is built in: without the file nobody is let in.
 */
public class EMUserHelper implements UserHelper
{
  public static final String USERS_PROPERTY = "com.zalberio.mjm.users";

  public EMUserHelper()
  {
  }

  /**
   * @return Base64 of name:password
   */
  public String encrypt(String name, String password)
  {
    String pair = name + ":" + (password == null ? "" : password);
    try
    {
      return java.util.Base64.getEncoder().encodeToString(pair.getBytes("UTF-8"));
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }

  public UserRole getUserRole(String response)
  {
    if (UserRole.ADMINISTRATOR.getValue().equalsIgnoreCase(response))
      return UserRole.ADMINISTRATOR;
    if (UserRole.DATA_ADMIN.getValue().equalsIgnoreCase(response))
      return UserRole.DATA_ADMIN;
    return UserRole.USER;
  }

  /**
   * The sign-in service's side: decodes an encrypted user and looks it up.
   * @return the user's role name, or null when the name or password is wrong
   */
  public String authorize(String encrypted)
  {
    if (encrypted == null)
      return null;
    String pair;
    try
    {
      pair = new String(java.util.Base64.getDecoder().decode(encrypted.trim()), "UTF-8");
    }
    catch (Exception e)
    {
      return null;
    }
    int colon = pair.indexOf(':');
    if (colon <= 0)
      return null;
    String entry = loadUsers().getProperty(pair.substring(0, colon));
    if (entry == null)
      return null;
    int comma = entry.lastIndexOf(',');
    String password = comma < 0 ? entry : entry.substring(0, comma);
    if (!password.equals(pair.substring(colon + 1)))
      return null;
    return comma < 0 ? UserRole.USER.getValue() : entry.substring(comma + 1).trim();
  }

  private static Properties loadUsers()
  {
    Properties users = new Properties();
    String file = System.getProperty(USERS_PROPERTY);
    if (file != null)
    {
      InputStream in = null;
      try
      {
        in = new FileInputStream(file);
        users.load(in);
      }
      catch (IOException e)
      {
        // an unreadable file lists nobody
      }
      finally
      {
        try
        {
          if (in != null)
            in.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    return users;
  }
}
