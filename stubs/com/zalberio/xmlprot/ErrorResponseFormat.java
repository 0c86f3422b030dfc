// Stand-in for the map engine's fault response formats (XML envelope or HTML page).
package com.zalberio.xmlprot;

/**
 * The form in which a map image request wants its faults.
 */
public enum ErrorResponseFormat {
    XML, HTML
}
