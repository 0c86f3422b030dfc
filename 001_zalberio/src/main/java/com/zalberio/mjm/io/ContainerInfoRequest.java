package com.zalberio.mjm.io;

/**
 * Asks for the servlet container's API version, name and web application
 * directories; only the MJM servlet knows them, and caches the answer.
 */
public class ContainerInfoRequest extends ServerSideRequest {

    public ContainerInfoRequest() { //Required no-argument constructor
    }

    /**
     * @throws Exception always: the container is known only to the servlet
     */
    public MJMResponse process() throws Exception {
        // Processing outside the servlet, for instance when stand-alone, always fails here.
        throw new Exception("container info is known only to the servlet");
    }
}
