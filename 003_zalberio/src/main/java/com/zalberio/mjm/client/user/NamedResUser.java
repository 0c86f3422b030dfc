package com.zalberio.mjm.client.user;

import com.zalberio.jndi.namedres.explorer.NamedResourcesPropertiesManager;
import com.zalberio.mapj.MXJLog;
import com.zalberio.util.servlet.ServletConnection;

import java.net.HttpURLConnection;

/**
 * Named resource user
 */
public class NamedResUser
{
  // name
  private String name = null;
  // password
  private String password = null;
  // user role
  private UserRole role = UserRole.USER;
  // hash code
  private String encrypted = null;

  // flag indicating if the user is validated
  private boolean validated = false;

  /**
   * Self use only singleton
   */
  private static final NamedResUser USER = new NamedResUser();

  /**
   * private constructor
   */
  private NamedResUser()
  {
    super();
  }  

  /**
   * Return current user
   * @return user
   */
  public static NamedResUser getUser()
  {
    return USER;
  }

  /**
   * Return current user name
   * @return the name
   */
  public String getName()
  {
    return name;
  }
  /**
   * Set user name
   * @param name the name to set
   */
  public void setName(String name)
  {
    // reset the previous value
    this.reset();
    // set the new value
    this.name = name;
  }
  /**
   * Return current user password
   * @return the password
   */
  public String getPassword()
  {
    return password;
  }
  /**
   * Set user password
   * @param password the password to set
   */
  public void setPassword(String password)
  {
    this.password = password;
  }
  /**
   * Return the user role
   * @return the role
   */
  public UserRole getRole()
  {
    return role;
  }
  /**
   * Set user role
   * @param role the role to set
   */
  private void setRole(UserRole role)
  {
    this.role = role;
  }
  /**
   * Return the user hash code
   * @return the encrypted
   */
  public String getEncrypted()
  {
    // The hash is built once from the name and password present at the first call, then reused.
    // setName and reset clear it, but setPassword does not, so the password should be set before
    // the first call.
    if (encrypted == null)
    {
      UserHelper helper = UserHelperFactory.getHelper(UserHelperFactory.EM_HELPER);
      // If no helper can be created, the hash becomes an empty string and is cached like any other
      // value.
      encrypted = (helper != null) ? helper.encrypt(getName(), getPassword()) : "";
    }
    
    return encrypted;
  }

  /**
   * @return <code>true</code> if the user is validated, <code>false</code> otherwise
   */
  public boolean isValid()
  {
    return validated;
  }

  /**
   * ensures the user is validated
   * @return <code>true</code> if the user is validated, <code>false</code> otherwise
   */
  public boolean validate()
  {
    // flag indicating if the user is authorized
    boolean authorized = false;
    // validates the user if a name is set
    if (getName() != null)
    {
      NamedResourcesPropertiesManager manager = NamedResourcesPropertiesManager.getManager();
      try
      {
        // create the authorization request
        ServletConnection connector = new ServletConnection(manager.getURL(), false);
        HttpURLConnection hurc = connector.open();
        // Both headers go on the same connection before getResponseCode, which sends the request.
        // Headers set after that call are not sent.
        hurc.setRequestProperty("requestType", "Authorization");      
        hurc.setRequestProperty("Authorization", getEncrypted());
        // check response code
        int responseCode = hurc.getResponseCode();
        // HttpURLConnection.HTTP_OK==200
        authorized = (responseCode == HttpURLConnection.HTTP_OK);
        
        // retrieves user role
        UserHelper helper = UserHelperFactory.getHelper(UserHelperFactory.EM_HELPER);
        // The role comes from the response header "userRole". The role is still set when the
        // response code is not 200, and falls back to USER only when no helper exists.
        setRole( (helper != null) ? helper.getUserRole(hurc.getHeaderField("userRole")) : UserRole.USER);
        hurc.disconnect();
      }      
      catch (Exception e)
      {
        // get the logger
        if (MXJLog.getLog().isErrorEnabled())
        {
          MXJLog.getLog().error("Failed to validate the user:" + e.getMessage());
        }
        // Any failure, including a missing name/password or an unreachable URL, becomes a
        // RuntimeException carrying the cause's message. validated keeps its previous value in
        // this case.
        throw new RuntimeException("Could not validate the user:" + e.getMessage());
      }
    }

    // Log authorization
    // get the logger
    if (MXJLog.getLog().isDebugEnabled())
    {
      // A null name is logged as "null". That user always gets authorized=false, because no
      // request is made without a name.
      MXJLog.getLog().debug("User \"" + getName() + "\"\\\"" + getRole() + "\" is authorized:" + authorized);
    }

    // assign the authorization
    validated = authorized;

    return authorized;
  }

  /**
   * Indicates if the user is administrator
   * 
   * @return <code>true</code> if the user is :admin, <code>false</code> otherwise
   */
  public boolean isAdmin()
  {
    // admin check flag
    boolean admin = false;

    // retrieve the role only if the user is set
    if (name != null)
    {
      // Without a name the user is never admin, even if a role is still held.
      admin = UserRole.ADMINISTRATOR.equals(role);
    }
    
    // return the admin user flag
    return admin;
  }
  
  /**
   * Reset current user
   */
  public void reset()
  {
    // reset fields
    name      = null;
    password  = null;
    // This restores the same defaults as a new instance, so a reset user cannot pass isAdmin or
    // isValid.
    role      = UserRole.USER;
    encrypted = null;
    validated = false;
  }
}
