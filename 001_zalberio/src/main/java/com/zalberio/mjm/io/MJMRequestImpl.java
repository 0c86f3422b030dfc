package com.zalberio.mjm.io;

/**
Base implementation for concreate MJMRequest subclasses
*/
public abstract class MJMRequestImpl implements MJMRequest {
  protected static final int VERSION = 100;

  /**
   * The runtime class name, so each subclass reports its own name as its type.
   */
  private String type = this.getClass().getName();
  private int responseCaching;

  /**
  Constructor, uses the default response caching mode (3)
  */
  public MJMRequestImpl() {
    // Mode 3 applies unless a subclass overrides getResponseCaching.
    this(3);
  }

  /**
  Constructor
  @param responseCaching the caching mode for the response
  */
  public MJMRequestImpl(int responseCaching) {
    this.responseCaching = responseCaching;
  }

  /**
  Return type as requested in the document
  @return type of request
  */
  public String getType() {
    return type;
  }

  /**
  Return version at which this class is valid
  @return version number
  */
  public int getVersion() {
    return VERSION;
  }

  /**
  Return the cacheing mode for this response
  @return the caching mode
  */
  public int getResponseCaching() {
    return responseCaching;
  }

  /**
  Test of equality
  @param o the object to check equality
  @return true if this is equal to the other, otherwise false
  */
  public boolean equals(Object o) {
    // Equality looks only at the type, so two requests of the same class are equal whatever they
    // carry. Subclasses that carry data add their own fields on top.
    MJMRequestImpl mjmri = (MJMRequestImpl)o;
    return getType().equals(mjmri.getType());
  }

  /**
  Return suitalbe object hashcode
  @return objects hashcode
  */
  public int hashCode() {
    // Uses only the type, matching equals.
    return getType().hashCode();
  }

  /**
  Does this datatype require a pre-process read lock
  @return false
  */
  public boolean requiresRead() {
    return false;
  }

  /**
  Process function for subclasses to implement.
  @return the response
  @throws Exception if any errors occur.
  */
  abstract public MJMResponse process() throws Exception;
}
