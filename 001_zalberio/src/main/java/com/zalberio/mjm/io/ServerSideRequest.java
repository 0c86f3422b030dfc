package com.zalberio.mjm.io;

/**
 * A request whose response is known to the server, and cached there:
 * the response caching mode is always 1.
 */
public abstract class ServerSideRequest extends MJMRequestImpl {

    public ServerSideRequest() {
        // Mode 1 lets a cached response answer every request of these types.
        super(1);
    }
}
