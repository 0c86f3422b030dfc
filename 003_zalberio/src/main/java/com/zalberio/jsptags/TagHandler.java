package com.zalberio.jsptags;

/**
 * The TagHandler interface is implemented by each custom tag to provide it with a description of where in the user interface
 * it can appear, what services it requires in order to enable, if its an include or exclude filter, etc.
 */
public interface TagHandler
{
	/** Used with getAllowedContext() to indicate that certain subtags cannot be used. */
	public final static int CONTEXT_NONE = 0x0000;
	/** Used with getAllowedContext() to indicate that certain subtags can be used on their own JSP page.*/
	public final static int CONTEXT_PAGE = 0x0001;
	/** Used with getAllowedContext() to indicate that certain subtags can be used in a toolbar tag context.*/
	public final static int CONTEXT_TOOLBAR = 0x0002;
	/** Used with getAllowedContext() to indicate that certain subtags can be used in a layercontrol tag context.*/
	public final static int CONTEXT_LAYERCONTROL = 0x0004;
	/** Used with getAllowedContext() to indicate that certain subtags can be used in a themes tag context.*/
	public final static int CONTEXT_THEME = 0x0008;
	/** Used with getAllowedContext() to indicate that certain subtags can be used in a legend tag context.*/
	public final static int CONTEXT_LEGEND = 0x0010;
	/** Used with getAllowedContext() to indicate that certain subtags can be used in a table info tag context.*/
	public final static int CONTEXT_TABLEINFO = 0x0020;
	/** Used with getAllowedContext() to indicate that certain subtags can be used anywhere.*/
	public final static int INCLUDE_BY_DEFAULT = 0x8000;
	/** Used with getAllowedContext() to identify a Display Options specific tag based Bean.  */
	public final static int CONTEXT_DISPLAYOPTIONS = 0x0040;
	/** Used with getAllowedContext() to identify a Label Options specific tag based Bean.  */
	public final static int CONTEXT_LABELOPTIONS = 0x0080;
	/** Used with getAllowedContext() to identify a Font Options specific tag based Bean.  */
	public final static int CONTEXT_FONTOPTIONS = 0x0100;
	/** Used with getAllowedContext() to identify a Geocode specific tag based Bean.  */
	public final static int CONTEXT_GEOCODE = 0x0200;
	/** Used with getAllowedContext() to identify an Info Tool specific tag based Bean.  */
	public final static int CONTEXT_INFOTOOL = 0x0400;
	/** Used with getAllowedContext() to identify a Map Display specific tag based Bean.  */
	public final static int CONTEXT_MAPDISPLAY = 0x0800;
	/** Used with getAllowedContext() to identify a View Entire Layer specific tag based Bean.  */
	public final static int CONTEXT_VIEWENTIRELAYER = 0x1000;
	/** Used with getAllowedContext() to indicate that certain subtags can be nested inside of a selectable tag */
	public final static int CONTEXT_SELECTABLE_NESTEDTAG = 0x2000;
	/** Used with getAllowedContext() to indicate that certain subtags can be used in a layerlist tag context.*/
	public final static int CONTEXT_LAYERLIST = 0x4000;

    /**
     * Returns the subtag's allowed context.  The defined contexts are:
     * <ul><li>CONTEXT_NONE (0x0000), indicating the tag cannot be used in any context
     * <li>CONTEXT_PAGE (0x0001), indicating the tag can be used directly on a JSP page
     * <li>CONTEXT_TOOLBAR (0x0002), indicating the tag can be used within a toolbar tag
     * <li>CONTEXT_LAYERCONTROL (0x0004), indicating the tag can be used within a layercontrol tag
     * <li>CONTEXT_THEME (0x0008), indicating the tag can be used within a theme tag
     * <li>CONTEXT_LEGEND (0x0010), indicating the tag can be used within a legend tag
     * <li>CONTEXT_TABLEINFO (0x0020), indicating the tag can be used within a tableinfo tag
     * <li>INCLUDE_BY_DEFAULT (0x8000), indicating the tag should be included in all tag user interface elements
     * <li>CONTEXT_LAYERLIST (0x4000), indicating the tag can be used within a LayerListTag
     * @return	the tag's allowed context
     */
    public int getAllowedContext();

	/**
	 * Returns the services required to enable this subtag, as a bit mask.
	 * @return	the required services for this tag
	 */
	public int getRequiredServices();

    /**
     * Returns the name of the image file for this tag.
	 * @return	the image name of the icon associated with this tag
	 */
    public String getIcon();

    /**
     * For subtags with their own editors, this returns the className for the editor.
     * @return	the tag's editor class name
     */
    public String getEditor();
}
