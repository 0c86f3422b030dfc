package com.zalberio.mjm.client.user;

/**
 * user role class
 */
public class UserRole
{
  /**
   * Administrator role
   */
  public static final UserRole ADMINISTRATOR = new UserRole("Administrator");
  
  /**
   * Regular user role
   */
  public static final UserRole USER = new UserRole("User");

  /**
   * Data Administrator
   */
  public static final UserRole DATA_ADMIN = new UserRole("DataAdmin");

  /**
   * role to string
   */
  private String role;

  /**
   * private constructor
   * @param role role string.
   */
  private UserRole(String role)
  {
    super();
    // assign role string
    this.role = role;
  }  
  
  /**
   * Return the value
   * @return the value of the role
   */
  public String getValue()
  {
    return role;
  }
  
  /**
   * Return the roles string value
   * @return the role string
   */
  public String toString()
  {
    return getValue();
  }

  /**
   * Return true if the reference is same, otherwise everything is different
   * @param obj object to compare with
   */
  public boolean equals(Object obj)
  {
    // Equality is by identity only. Since the constructor is private, only the three constants
    // exist, so comparing roles with equals is the same as using ==.
    boolean equals = false;
    // return true if and only if the references are same
    equals = (obj == this);

    return equals;
  }

}
