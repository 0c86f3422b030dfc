// Stand-in for the licence check: it always refuses.
package com.zalberio.util;

import java.util.ResourceBundle;

/**
 * The licence check. No licence is ever valid: constructing one always fails with the
 * invalid_license text of MapXtremeJavaKeyStrings.
 */
public class RegistrationInfo {

    public RegistrationInfo() throws Exception {
        throw new Exception(invalidLicense());
    }

    private static String invalidLicense() {
        return ResourceBundle.getBundle("com.zalberio.util.MapXtremeJavaKeyStrings").getString("invalid_license");
    }

    /**
     * Never reached: there is no instance to ask.
     */
    public String getRegistrationName() {
        throw new IllegalStateException(invalidLicense());
    }
}
