package com.zalberio.mjm.client.user;

/**
 * User Helper Factory class
 */
public class UserHelperFactory
{
  /**
   * EM Helper
   */
  public static final String EM_HELPER = "com.zalberio.mjm.client.user.EMUserHelper";

  /**
   * constructor
   */
  public UserHelperFactory()
  {
    super();
  }

  /**
   * Returns helper of a specified class name
   * fails to <code>null</code>:
   *   if <code>className</code> is <code>null</code>
   *   if the specified instance doesn't implement UserHelper
   * @param className helper class name that implements UserHelper interface
   * @return concrete helper if value exists or <code>null</code> otherwise
   */
  public static UserHelper getHelper(String className)
  {
    // create the instance
    Object object = newInstance(className);
    
    // if the object exists and if it implements the UserHelper
    UserHelper helper = (object != null && object instanceof UserHelper) ? (UserHelper)object : null;

    // return value
    return helper;
    
  }

  /**
   * Creates an instance of specified class
   * @param className class's name
   * @return object or <code>null</code> on any error 
   */
  private static Object newInstance(String className)
  {
    Object obj = null;
    try
    {
      if (className != null)
      {
        // The class must have an accessible no-argument constructor. Any Throwable, including
        // ClassNotFoundException or a failing static initializer, is swallowed and gives null.
        Class userHelperClass = Class.forName(className);
        // A new instance is created on every call; nothing is cached.
        obj = userHelperClass.newInstance();
      }
    }
    catch (Throwable t)
    {
      // failed to instantiate the class
      return obj;
    }
    
    // done
    return obj;
  }
}
