/*
 * Holds a web archive name and a context flag kept as a string ("true" or "false" from the boolean
 * constructor); equality and hashing use only the name, ignoring case.
 */
package com.zalberio.mjm.util;

public class WebArchive {
    private String m_warName = null;
    private String m_isContext = null;
    
    public WebArchive() {
    }
    
    public WebArchive(String warName, String isContext) {
        super();
        m_warName = warName;
        m_isContext = isContext;
    }
    
    public WebArchive(String warName, boolean isContext) {
        super();
        m_warName = warName;
        m_isContext = isContext?"true":"false";
    }
    
    public String getName() {
        return m_warName;
    }
    
    public String isContext() {
        return m_isContext;
    }
    
    public String toString() {
        return m_warName;
    }
    
    /**
     * Names compare case-insensitively and a null name throws.
     */
    public boolean equals(Object war) {
        if((war instanceof WebArchive) && m_warName.equalsIgnoreCase(((WebArchive) war).getName())) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Lowercasing in a fixed English locale makes "App.war" and "APP.WAR", which are equal,
        // hash alike; a null name throws here too.
        return m_warName.toLowerCase(java.util.Locale.ENGLISH).hashCode();
    }
}
