package com.zalberio.mjm.client.user;

/**
 * User Helper
 */
public interface UserHelper
{
 
  /**
   * Return the user hash code
   * @return the encrypted user
   */
  public String encrypt(String name, String password);
  
  /**
   * Return the user role
   * @return the role
   */
  public UserRole getUserRole(String response);

}
