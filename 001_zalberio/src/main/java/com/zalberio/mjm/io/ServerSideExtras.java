package com.zalberio.mjm.io;

/**
 * Marks a request whose server-side processing lives in a separate class,
 * named after the request class with the suffix <code>SSE</code>.
 */
public interface ServerSideExtras {
}
