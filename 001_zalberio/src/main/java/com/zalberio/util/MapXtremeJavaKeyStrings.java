/*
 * Supplies fixed license and registration message texts by key; ListResourceBundle serves them
 * from the table getContents returns.
 */
package com.zalberio.util;

import java.util.ListResourceBundle;

/** Java-Style message keys into the resource bundle */
public class MapXtremeJavaKeyStrings extends ListResourceBundle {
    static final Object[][] CONTENTS = {
	{ "invalid_license", "Invalid License" },
	{ "evaluation_version", "Evaluation Version"},
	{ "registered_to", "Registered to "},
	{ "reg_num", "Registration Number:"}
    };
    
    public Object[][] getContents(){
        return CONTENTS;
    }
}
