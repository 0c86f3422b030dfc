// Stand-in for the map engine's render listener.
package com.zalberio.graphics;

/**
 * Told when a rendering begins, after each layer it draws (at most once per notification rate,
 * in milliseconds) and when it ends.
 */
public interface RenderListener {

    void begin(RenderEvent e);

    void update(RenderEvent e);

    void end(RenderEvent e);

    int getNotificationRate();
}
