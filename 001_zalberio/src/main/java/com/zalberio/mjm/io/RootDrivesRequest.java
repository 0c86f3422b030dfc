package com.zalberio.mjm.io;

import java.io.File;
import java.util.Vector;

/**
Used to retrieve the accessible drives
*/
public class RootDrivesRequest extends MJMRequestImpl {
  /**
  Retrieve the file system roots
  @return a MJMResponse, the class of which is RootDrivesResponse and has data of File[]
  @throws Exception
  @see RootDrivesResponse;
  */
  public MJMResponse process() throws Exception {
    // Uses the platform's own list of file system roots.
    File[] roots = File.listRoots();
    return new RootDrivesResponse(roots);
  }

  /**
   * "A:" is added without an existence check, and C to Z only when they exist, so B is never
   * listed.
   */
  private static final File[] listDrives() {
    Vector roots = new Vector();
    roots.addElement(new File("A:\\"));
    for (char c = 'C'; c <= 'Z'; c++) {
      char[] name = new char[] {c, ':', '\\'};
      File f = new File(new String(name));
      if (f != null && f.exists()) {
        roots.addElement(f);
      }
    }
    File[] temp = new File[roots.size()];
    roots.copyInto(temp);
    return temp;
  }
}
