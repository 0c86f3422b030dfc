// Stand-in for the map bean's renderer settings: the rendering servlet URL (null: render locally) and the image MIME type.
package com.zalberio.beans.vmapj;

import java.io.Serializable;

/**
 * Where and in which image type a VisualMapJ is rendered. A null URL means local rendering.
 */
public class RendererParams implements Serializable {

    private String m_url;
    private String m_mime;

    public RendererParams(String url, String mime) {
        m_url = url;
        m_mime = mime;
    }

    public String getURL() {
        return m_url;
    }

    public void setURL(String url) {
        m_url = url;
    }

    public String getMime() {
        return m_mime;
    }

    public void setMime(String mime) {
        m_mime = mime;
    }
}
