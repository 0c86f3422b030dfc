package com.zalberio.mjm.client.user;

import com.zalberio.jndi.namedres.explorer.NamedResourceManager;
import com.zalberio.mapj.MapJLogger;
import com.zalberio.util.servlet.ServletConnection;

import java.net.HttpURLConnection;

/** Representation of a named resources <code>User</code>. Responsible for obtaining the
  * user's credentials, setting the user's role, and validating the user. This
  * class uses the Singleton idiom.
  */
public class NamedResUser 
	{
	// Credentials
	private String name;
	private String password;
	
	// Role
	private UserRole role;
	
  /* Encrypted credentials */
	private String encrypted;
		
	// True if the user has been validated
	private boolean validated;

	
  /* Singleton */
	private static final NamedResUser USER = new NamedResUser();


  /* Default values for the User object. */
	private NamedResUser()
		{
		// Same defaults as reset(); the two must stay in step.
		name = null;
		password = null;
		role = UserRole.USER;
		encrypted = null;
		validated = false;
		}


	//--------------------------------------------------------------------------

  /** Returns the authorized User for the named resources. */
	public static NamedResUser getUser()
		{
		return USER;
		}
	
	//--------------------------------------------------------------------------

  /** Returns the user name.
    *
    * @return The user name.
    */
	public String getName()
		{
		return name;
		}

  /** Sets the user name.
    *
    * @param name The user name.
    */
	public void setName( String name )
		{
		// reset() clears the password, role, cached encryption and validated flag. Set the name
		// first and the password after it, or the password is lost.
		reset();
		this.name = name;
		} 

	//--------------------------------------------------------------------------

  /** Returns the user password.
    *
    * @return The user password.
    */
	public String getPassword()
		{
		return password;
		}

  /** Sets the user password.
    *
    * @param password The user password.
    */
	public void setPassword( String password )
		{
		// Does not clear the cached encrypted value. Only reset() and setName() force it to be
		// rebuilt.
		this.password = password;
		} 

	//--------------------------------------------------------------------------

  /** Returns the user role.
    *
    * @return The user role.
    */
	public UserRole getRole()
		{
		return role;
		}

  /** Sets the user role.
    *
    * @param role The user role.
    */
	private void setRole( UserRole role )
		{
		this.role = role;
		} 

	//--------------------------------------------------------------------------

  /** Returns the encrypted User name and password.
    *
    * @return The encrypted credentials.
    */
	public String getEncrypted()
		{
		// Computed once and cached. If the helper class cannot be loaded, an empty string is
		// cached and sent as the Authorization value.
		if( encrypted == null )
			{
			UserHelper helper = UserHelperLoader.getHelper( UserHelperLoader.EM_HELPER );
			encrypted = (helper != null) ? helper.encrypt( getName(), getPassword() ) : "";
			}
		return encrypted;
		}


	//--------------------------------------------------------------------------

  /** Indicates whether the User has been validated.
    *
    * @return <code>true</code> if the User is valid, <code>false</code> otherwise
    */
	public boolean isValid()
		{
		return validated;
		}

  /** Indicates whether the User is authorized to connect to the named resources server.
    * The result of this call is cached and can be retrieved using <code>isValid</code>.
    *
    * @return <code>true</code> if the User is authorized, <code>false</code> otherwise
    */
	public boolean validate()
		{
		// With no name, no request is made: the result is false and validated becomes false.
		boolean user_valid = false;
		
		if( getName() != null )
			{
			NamedResourceManager manager = NamedResourceManager.getManager();
			
			try 
				{
				HttpURLConnection conn = null;
				ServletConnection servConn = new ServletConnection( manager.getURL(), false );
				conn = servConn.open();

				conn.setRequestProperty( "requestType", "Authorization" );
				conn.setRequestProperty( "Authorization", getEncrypted() );
			
				// Only HTTP 200 counts as valid. The role is still read from the "userRole" header
				// for any response code.
				user_valid = (conn.getResponseCode() == HttpURLConnection.HTTP_OK);
				
				UserHelper helper = UserHelperLoader.getHelper( UserHelperLoader.EM_HELPER );
				// Without a helper, the role falls back to USER.
				setRole( (helper != null) ? helper.getUserRole( conn.getHeaderField( "userRole" ) ) : UserRole.USER );
				conn.disconnect();
				}
			catch( Exception e )
				{
				if( MapJLogger.getLog().isErrorEnabled() )
					MapJLogger.getLog().error( "Failed to validate the user:" + e.getMessage() );
				// Logged, then rethrown with the message kept for display. validated is left
				// unchanged on this path.
				throw new RuntimeException( "Could not validate the user:" + e.getMessage() );
				}
			}

		if( MapJLogger.getLog().isDebugEnabled() )
			MapJLogger.getLog().debug( "User \"" + getName() + "\"\\\"" + getRole() + "\" is authorized:" + user_valid );

		validated = user_valid;
		return user_valid;
		}


	//--------------------------------------------------------------------------

  /** Indicates whether the user is an administrator or not. 
    *
    * @return <code>true</code> if the user is an administrator, <code>false</code> otherwise.
    */
	public boolean isAdmin()
		{
		boolean admin = false;
		// An unnamed user is never an administrator, whatever role is held.
		if( name != null )
			admin = UserRole.ADMINISTRATOR.equals( role );
		return admin;
		}
		
		
  /** Sets the User back to its default state.
    */
	public void reset()
		{
		name = null;
		password = null;
		role = UserRole.USER;
		encrypted = null;
		validated = false;
		}
	}
