package com.zalberio.jndi.namedres.explorer;

import com.zalberio.mjm.MJMServiceType;
import com.zalberio.mjm.io.FetchServiceRequest;
import com.zalberio.mjm.io.FetchServiceResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds the URL of the named resources: the named resource servlet's URL, or a store directory.
 * Changes fire the property "url".
 */
public class NamedResourcesPropertiesManager {

    /**
     * The one shared manager, so every explorer follows the same URL.
     */
    private static NamedResourcesPropertiesManager m_manager;

    private PropertyChangeSupport m_support = new PropertyChangeSupport(this);

    private String m_url;

    private NamedResourcesPropertiesManager() {
    }

    /**
     * The first call takes the URL of the named resource service from the manager servlet, when
     * a request dispatcher exists.
     */
    public static synchronized NamedResourcesPropertiesManager getManager() {
        if (m_manager == null) {
            m_manager = new NamedResourcesPropertiesManager();
            MJMRequestDispatcher dispatcher = MJMRequestDispatcher.getDispatcher();
            // Only a dispatcher that is not stand-alone is asked; otherwise the URL stays null
            // until setURL.
            if (dispatcher != null && !dispatcher.isStandAlone()) {
                try {
                    FetchServiceResponse response = (FetchServiceResponse) dispatcher.sendRequest(
                        new FetchServiceRequest(MJMServiceType.NAMED_RESOURCE));
                    // Set directly without firing an event, since no listener can be registered
                    // yet.
                    m_manager.m_url = response.getService().getURL();
                } catch (Exception e) {
                    // no named resource service: the URL stays unset
                }
            }
        }
        return m_manager;
    }

    public String getURL() {
        return m_url;
    }

    public void setURL(String url) {
        String old = m_url;
        m_url = url;
        // PropertyChangeSupport fires only when old and new differ, so setting the same non-null
        // URL notifies no one.
        m_support.firePropertyChange("url", old, url);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        m_support.addPropertyChangeListener(property, listener);
    }
}
