package com.zalberio.mjm.io;

import com.zalberio.mapj.MXJLog;
import com.zalberio.mjm.MJMService;

import java.lang.reflect.Field;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Input/Output transfer object for MJM FetchServiceRequest instances.
 */
public class FetchServiceRequest extends ServerSideRequest implements MJMDataIO {

    private static final String serviceTag = "service";
    private static final String typeTag = "type";
    /**
     * Resolved by name when process runs; only the shown code names this class.
     */
    private static final String serviceTypeClass = "com.zalberio.mjm.MJMServiceType";
    private int serviceType;

    public FetchServiceRequest() { //Required no-argument constructor
    }

    /**
     * parameterized constructor that creates a request object with the
     * service type as an argument
     * @param serviceType integer representing the type of service being requested
     */
    public FetchServiceRequest(int serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * accessor to the type of service being requested
     * @return <code>int</code> service type of object being requested
     */
    public int getServiceType() {
        return this.serviceType;
    }

    /**
     * @return the MJM-Response object to be returned relative to the state of the MJMRequestImpl-subclass on which the function is invoked
     */
    public MJMResponse process() throws Exception {
        // No service is looked up here. The service type is matched only to find a constant name
        // for the log message, and an empty MJMService is always returned.
        String loggingToken = "";
        Class theClass = Class.forName(serviceTypeClass);
        Field[] constants = theClass.getDeclaredFields();
        for (int i=0; i<constants.length; i++) {
            Field currField = constants[i];
            // getInt(null) needs every declared field of that class to be static and readable as
            // an int, or process throws. The first match wins. With no match the token stays "".
            if (currField.getInt(null) == this.serviceType) {
                // Example: a constant named MAP_MARKER whose value equals serviceType logs as
                // "map_marker".
                loggingToken = currField.getName().toLowerCase();
                break;
            }
        }
        if (MXJLog.getLog().isErrorEnabled()) {
            MXJLog.getLog().error("No service URL specified in web.xml for '" + loggingToken + "'");
        }
        // send back an empty service
        return new FetchServiceResponse(new MJMService());
    }

    /**
     * Checks if another object is equal to this object by comparing
     * the value of the relevant fields.
     * @param o the object to check equality on.
     * @return <code>true</code> if the current object is equal to the
     * other object and <code>false</code> if it is not.
     */
    public boolean equals(Object o) {
        boolean eq = super.equals(o);
        if (eq) {
            FetchServiceRequest request = (FetchServiceRequest) o;
            eq = this.getServiceType() == request.getServiceType();
        }
        return eq;
    }

    /**
     * Returns a hash code value for this object.
     * This implementation computes a hash code value based on the current
     * service type field.
     * @return a <code>hash code</code> value for this object.
     */
    public int hashCode() {
        // Adds the service type to the parent hash, matching equals.
        return super.hashCode() + this.getServiceType();
    }

    /**
     * the root XML element of the object that this builder builds
     * @return <code>org.jdom.Element</code>
     * @exception JDOMException is thrown if there is an error with the write operations
     */
    public Element writeData() throws JDOMException {
        Element root = new Element("data");
        Element service = new Element(this.serviceTag);
        service.setAttribute(this.typeTag, String.valueOf(this.serviceType));
        root.addContent(service);
        return root;
    }

    /**
     * @param root the data element to read the state of this object from
     * @exception JDOMException is thrown if there is an error with the read operations
     */
    public void readData(Element root) throws JDOMException {
        Element service = root.getChild(this.serviceTag);
        // The type attribute must hold a decimal integer, or a NumberFormatException leaves
        // readData.
        this.serviceType = Integer.parseInt(service.getAttributeValue(this.typeTag));
    }
}
