package com.zalberio.jndi.namedres.explorer;

/**
 * Limits an explorer to the resources of one type, such as "MapDefinition".
 */
public class ResourceTypeFilter {

    /**
     * Compared with equals, so the match is exact and case-sensitive.
     */
    private String m_type;

    public ResourceTypeFilter(String type) {
        m_type = type;
    }

    /**
     * @return <code>true</code> if a resource of this type is shown
     */
    public boolean accept(String type) {
        return m_type.equals(type);
    }
}
