package com.zalberio.mjm.io;

/**
 * Asks for the client panels allowed by this installation; the answer is
 * cached from manager.xml.
 */
public class AllowedPanelsRequest extends ServerSideRequest {

    public AllowedPanelsRequest() { //Required no-argument constructor
    }

    /**
     * @return an empty list of panels, when none was cached
     */
    public MJMResponse process() throws Exception {
        // This is the fallback when no answer is cached, and it lists no panels.
        return new AllowedPanelsResponse();
    }
}
