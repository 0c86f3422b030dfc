package com.zalberio.mjm.client.user;

/** Loads a UserHelper based on a string containing a class name.
  */
public class UserHelperLoader
	{
  /** The classname of the EM UserHelper. */
	public static final String EM_HELPER = "com.zalberio.mjm.client.user.EMUserHelper";


  /** Loads a UserHelper based on a class name.
    *
    * @param helperClass The class name for the helper to load.
    * @return The UserHelper, or <code>null</code> if the helper could not be loaded.
    */
	public static UserHelper getHelper( String helperClass )
		{
		// A null class name gives null without any attempt to load.
		Object found = instantiate( helperClass );
		// A class that loads but does not implement UserHelper also yields null.
		if( found != null && (found instanceof UserHelper) )
			return (UserHelper) found;
		return null;
		}


	//--------------------------------------------------------------------------

	private static Object instantiate( String objectName )
		{
		Object obj = null;
		if( objectName != null )
			{
			try
				{
				Class objectClass = Class.forName( objectName );
				// Needs an accessible no-argument constructor. Any Throwable, including linkage
				// errors, ends in null.
				obj = objectClass.newInstance();
				}
			catch( Throwable exc )
				{
				// Never throws; a failure to load yields null.
				}
			}
		return obj;
		}

	}
