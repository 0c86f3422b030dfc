package com.zalberio.mjm.io;

/**
 * A response to an MJMRequest.
 */
public interface MJMResponse {

    /**
     * @return the response type, the name of the response class
     */
    public String getType();

    /**
     * @return the status of the response, as an HTTP status code
     */
    public int getStatus();

    /**
     * @return the reason for the status
     */
    public String getReason();
}
