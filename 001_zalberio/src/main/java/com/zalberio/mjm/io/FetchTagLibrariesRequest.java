package com.zalberio.mjm.io;

/**
 * Asks for the JSP custom tag libraries registered with the servlet,
 * which caches the answer.
 */
public class FetchTagLibrariesRequest extends ServerSideRequest {

    public FetchTagLibrariesRequest() { //Required no-argument constructor
    }

    /**
     * @return an empty list of tag libraries, when none was cached
     */
    public MJMResponse process() throws Exception {
        // This is the fallback when no answer is cached, and it lists no libraries.
        return new FetchTagLibrariesResponse();
    }
}
