package com.zalberio.mjm.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The <code>PreferencesElement</code> class acts as a mutator/assessor to the JDOM XML <code>Element</code> class in
 * order to allow for easy setting and getting of user preferences.
 */

public class PreferencesElement
    extends Element {

	/** Attribute assignment <code>maps_dir</code> tag */    
    public static final String MAPS_DIR_ATTR = "maps_dir";
    
    /** Attribute assignment <code>is_remote</code> tag */
    public static final String IS_REMOTE_ATTR = "is_remote";
    
    /** Attribute assignment <code>mime_type</code> tag */
    public static final String MIME_TYPE_ATTR = "mime_type";
    
    /** Attribute assignment <code>human_readable</code> tag */
    public static final String IS_HUMAN_READABLE_ATTR = "human_readable";
    
    /** Attribute assignment <code>preferences</code> tag */
   	public static final String PREFERENCES_TAG = "preferences";
   	
   	/**
   	 * Constructor with no parameters 
   	 */
	public PreferencesElement() {
		super(PREFERENCES_TAG);
	}

    /**
     * Constructs a <code>PreferencesElement</code> with explicitly set attribute values 
     * @param inMapsDir Maps dir preference attribute
     * @param inIsRemote is Remote preference attribute
     * @param inMIMEType MIMETypes preference attribute
     * @param inIsHumanReadable Is Human Readable preference attribute
     */
    public PreferencesElement(String inMapsDir,
                              String inIsRemote,
                              String inMIMEType,
                              String inIsHumanReadable) {
        super(PREFERENCES_TAG);
        // Null arguments are left out, so the matching getters return null for them.
        List attributes = new ArrayList();
        if (inMapsDir != null)
            attributes.add(new Attribute(MAPS_DIR_ATTR, inMapsDir));
        if (inMIMEType != null)
            attributes.add(new Attribute(MIME_TYPE_ATTR, inMIMEType));
        if (inIsRemote != null)
            attributes.add(new Attribute(IS_REMOTE_ATTR, inIsRemote));
        if (inIsHumanReadable != null)
            attributes.add(new Attribute(IS_HUMAN_READABLE_ATTR,
                                         inIsHumanReadable));

        setAttributes(attributes);
    }

    /**
     * This constructor creates a <code>PreferencesElement</code> based on a source Element and will copy the
     * attributes of the source.
     * @param inSource JDOM XML Element whose attributes will be used
     */
    public PreferencesElement(Element inSource) {
        super(PREFERENCES_TAG);
        setAttributes(inSource);
    }

    /**
     * This copies over all the attributes from inElement
     */
    private void setAttributes(Element inElement) {
        Iterator itr = inElement.getAttributes().iterator();
        while (itr.hasNext()) {
            Attribute attr = (Attribute)itr.next();
            // Attributes are cloned because a JDOM attribute can belong to only one element.
            setAttribute( (Attribute)attr.clone());
        }
    }

    /**
     * Return maps directory
     * @return String representing maps directory
     */
    public String getDirectory() {
        return getAttributeValue(PreferencesElement.MAPS_DIR_ATTR);
    }

    /**
     * Is working with remote maps?
     * @return String representing whether remote is set
     */
    public String isRemote() {
        return getAttributeValue(PreferencesElement.IS_REMOTE_ATTR);
    }

    /**
     * Working with standard mime type?
     * @return String with assessor for requested attribute
     */
    public String getMime() {
        return getAttributeValue(PreferencesElement.MIME_TYPE_ATTR);
    }

    /**
     * Return to which human readable is set
     * @return String with requested attribute
     */
    public String isHumanReadable() {
        return getAttributeValue(PreferencesElement.IS_HUMAN_READABLE_ATTR);
    }

    /**
     * This method returns a string representation of the objects attribute values.
     * @return String with all attribute preferences
     */
    public String logString() {
        return ( (new StringBuffer("Preferences: \n")).append(" Maps Directory: ").append(
            getAttributeValue(MAPS_DIR_ATTR)).append("\n").append(
            " MIME: ").append(getAttributeValue(MIME_TYPE_ATTR)).append("\n").
                append(" Remote: ").append(getAttributeValue(
            IS_REMOTE_ATTR)).append("\n").append(" Human-Readable: ").append(
            getAttributeValue(IS_HUMAN_READABLE_ATTR)).append("\n").toString());
    }

    /**
     * This method checks to see if inPrefs has the same preferences as this.
     * @param inPrefs Preference with which to compare
     * @return Boolean representing the preferences are the same
     */
    public boolean equals(Element inPrefs) {

        // An attribute missing on both elements counts as the same. This overloads
        // equals(Element) and does not override equals(Object).
        if (sameValue(this.getAttributeValue(MAPS_DIR_ATTR), inPrefs.
            getAttributeValue(MAPS_DIR_ATTR)) &&
            sameValue(this.getAttributeValue(MIME_TYPE_ATTR), inPrefs.
            getAttributeValue(MIME_TYPE_ATTR)) &&
            sameValue(this.getAttributeValue(IS_REMOTE_ATTR), inPrefs.
            getAttributeValue(IS_REMOTE_ATTR)) &&
            sameValue(this.getAttributeValue(IS_HUMAN_READABLE_ATTR), inPrefs.
            getAttributeValue(IS_HUMAN_READABLE_ATTR))
            ) {

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Compares two attribute values, either of which may be null.
     */
    private static boolean sameValue(String inValue, String inOther) {
        return inValue == null ? inOther == null : inValue.equals(inOther);
    }

}
