package com.zalberio.mjm.io;

/**
Default implementation for an MJMResponse
*/
public class MJMResponseImpl implements MJMResponse {
  private String type;
  /**
   * Stays 0 when the no-argument constructor is used.
   */
  private int status = 0;
  private String reason;
  
  /**
  Constructor, just sets the type to be the class name
  If not subclassing use the other constructor
  */
  public MJMResponseImpl() {
    type = this.getClass().getName();
  }

  /**
  Constructor
  @param type ignored; the type is always the class name
  @param status the status of this response
  @param reason a reason for this response
  */
  public MJMResponseImpl(String type, int status, String reason) {
    // The type argument is never stored; this() sets the type to the runtime class name.
    this();
    this.status = status;
    this.reason = reason;
  }

  /**
  Return this class type
  @return the class type
  */
  public String getType() {
    return type;
  }

  /**
  Return the status of the response.
  @return status code as per MJMResponse
  @see MJMResponse
  */
  public int getStatus() {
    return status;
  }

  /**
  Return the reason for the response.
  @return The reason as a String
  */
  public String getReason() {
    return reason;
  }

  /**
  Does this datatype require a pre-process read lock
  @return false
  */
  public boolean requiresRead() {
    return false;
  }
}
