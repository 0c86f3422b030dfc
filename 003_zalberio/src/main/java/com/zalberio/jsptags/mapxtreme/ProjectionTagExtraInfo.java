/*
 * Declares to the JSP container the five scripting variables that ProjectionTag's start handler
 * stores as page attributes: the category list, the chosen category's members and name, and the
 * chosen category and member indexes. Each is declared as new and NESTED, so it exists only inside
 * the tag body.
 */
package com.zalberio.jsptags.mapxtreme;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * A variable scripting object.
 *
 *
 */
public class ProjectionTagExtraInfo extends TagExtraInfo {

	/** the categories */
	public static final String CATEGORIES_VAR = "categories";
	/**
	 * These strings must match the page attribute keys that ProjectionTag.doStartTag sets, since
	 * the container looks the values up by these names.
	 */
	public static final String CATEGORYMEMBERS_VAR = "categoryMembers";
	public static final String CATEGORYNAME_VAR = "categoryName";
	public static final String CATEGORYINDEX_VAR = "categoryIndex";
	public static final String CATEGORYMEMBERSINDEX_VAR = "categoryMembersIndex";
	
	/**
	 * Creates a new <code>ProjectionTagExtraInfo</code> instance.
	 *
	 */
	public ProjectionTagExtraInfo() {
	}
	
	/**
	 * Return information about the variable.
	 *
	 * @param data a <code>TagData</code> value
	 * @return a <code>VariableInfo</code> value
	 */
	public VariableInfo[] getVariableInfo( TagData data ) {
		VariableInfo[] varInfo = { 
			new VariableInfo(
				CATEGORIES_VAR,
				"java.util.Vector",
				true,
				VariableInfo.NESTED
			), new VariableInfo(
				CATEGORYMEMBERS_VAR,
				"java.util.Vector",
				true,
				VariableInfo.NESTED
			), new VariableInfo(
				CATEGORYNAME_VAR,
				"String",
				true,
				VariableInfo.NESTED
			), new VariableInfo(
				CATEGORYINDEX_VAR,
				"Integer",
				true,
				VariableInfo.NESTED
			), new VariableInfo(
				CATEGORYMEMBERSINDEX_VAR,
				"Integer",
				true,
				VariableInfo.NESTED
			)
		};
		return varInfo;
	}
}
