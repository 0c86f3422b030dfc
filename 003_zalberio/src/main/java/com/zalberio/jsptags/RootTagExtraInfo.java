/*
 * Declares to the JSP container the page variables mappingSession and serverProperties, which
 * RootTag stores as page attributes in doStartTag.
 */
package com.zalberio.jsptags;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class RootTagExtraInfo extends TagExtraInfo
{
    public static final String MAPPINGSESSION_VAR = "mappingSession";
    public static final String SERVERPROPERTIES_VAR = "serverProperties";
    
    public VariableInfo[] getVariableInfo(TagData data)
    {
        // Both are new variables scoped NESTED, visible only inside the tag body; their names must
        // match RootTag's page attribute names.
        return new VariableInfo[] {
		    new VariableInfo(MAPPINGSESSION_VAR, "com.zalberio.jsptags.util.MappingSession", true, VariableInfo.NESTED),
		    new VariableInfo(SERVERPROPERTIES_VAR, "com.zalberio.jsptags.util.ServerProperties", true, VariableInfo.NESTED)
		};
    }
}
