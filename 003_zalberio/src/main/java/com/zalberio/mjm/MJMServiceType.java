package com.zalberio.mjm;

/**
 * These constants are used in {@link MJMService} objects.
 */
public interface MJMServiceType
{
  /**
   * Each nonzero constant is a distinct single bit, so values can be combined with bitwise OR and
   * tested with AND. ANY is a separate bit and does not include the others.
   */
  public static final int NONE           = 0;
  public static final int MAPXTREME 	 = 0x0001;
  public static final int MAPMARKER 	 = 0x0002;
  public static final int ROUTING        = 0x0004;
  public static final int NAMED_RESOURCE = 0x0008;

  public static final int ANY = 0x0040;

}
