package com.zalberio.xml;

/**
 * A request, response or fault of an XML protocol.
 */
public interface XMLMessage extends XMLPersistence {
}
