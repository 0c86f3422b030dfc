package com.zalberio.mjm.io;

/**
 * A request sent by the MJM client to the MJM servlet, or processed locally
 * when the client runs stand-alone.
 */
public interface MJMRequest {

    /**
     * @return the request type, the name of the request class
     */
    public String getType();

    /**
     * @return the protocol version of this request
     */
    public int getVersion();

    /**
     * @return the caching mode for the response: 1 use the cache,
     * 2 replace the cached response, 3 never cache
     */
    public int getResponseCaching();

    /**
     * Processes the request.
     * @return the response
     * @throws Exception if any errors occur
     */
    public MJMResponse process() throws Exception;
}
