package com.zalberio.mjm.io;

/**
 * Asks for the user interface preferences; the answer is cached from manager.xml.
 */
public class UIPreferencesRequest extends ServerSideRequest {

    public UIPreferencesRequest() { //Required no-argument constructor
    }

    /**
     * @return the default preferences, when none was cached
     */
    public MJMResponse process() throws Exception {
        return new UIPreferencesResponse();
    }
}
