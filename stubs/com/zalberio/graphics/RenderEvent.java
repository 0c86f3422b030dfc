// Stand-in for the map engine's render event.
package com.zalberio.graphics;

import java.util.EventObject;

/**
 * A step of a rendering; the source is the renderer.
 */
public class RenderEvent extends EventObject {

    public RenderEvent(Object source) {
        super(source);
    }
}
