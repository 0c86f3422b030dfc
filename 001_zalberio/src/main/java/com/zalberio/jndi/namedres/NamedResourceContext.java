/*
 * Implements the lookup, rebind, unbind and subcontext operations of a naming context by turning
 * each one into a request object and handing it to send. send either posts the request to a
 * servlet over HTTP or processes it in place with a NamedResourceManager on the store location. It
 * turns fault responses and errors into NamingException. Names are joined to this context's ID as
 * plain strings, and the Name overloads use toString. The rest of the Context interface either
 * throws OperationNotSupportedException or does nothing. Only the URL and ID are kept, so each
 * call stands alone.
 */
package com.zalberio.jndi.namedres;

import com.zalberio.jndi.namedres.io.NamedResourceEdit;
import com.zalberio.jndi.namedres.io.NamedResourceFetch;
import com.zalberio.jndi.namedres.io.NamedResourceRequest;
import com.zalberio.jndi.namedres.io.ResourceContextEdit;
import com.zalberio.util.servlet.ServletConnection;
import com.zalberio.xmlprot.ProtocolRequestType;
import com.zalberio.xmlprot.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A context of a named resource store. Its requests go to the named resource servlet when the
 * URL is an http URL, and straight to the store directory otherwise (a file: URL or a path).
 * <p>A resource is looked up as the root element of its document; a context as a
 * NamedResourceContext. A NamedResource or an Element can be bound.
 */
public class NamedResourceContext implements Context {

    /**
     * Chooses the transport in isRemote and is passed on to every context this one returns.
     */
    private String m_url;

    private String m_id;

    /**
     * @param url the named resource servlet's URL, or the store directory
     * @param id the context's resource ID, "/" for the root context
     */
    public NamedResourceContext(String url, String id) {
        m_url = url;
        m_id = id;
    }

    public String getURL() {
        return m_url;
    }

    public String getNameInNamespace() {
        return m_id;
    }

    public Object lookup(String name) throws NamingException {
        Element response = send(new NamedResourceFetch(getID(name)));
        Element resource = response.getChild("Resource");
        // A response with a Resource child is a resource, and its first child element is returned;
        // any other response that is not a fault is taken to be a context.
        if (resource != null) {
            return resource.getChildren().get(0);
        }
        // Built from the same URL and the child's ID, so later calls on it address the
        // sub-context.
        return new NamedResourceContext(m_url, getID(name));
    }

    public void rebind(String name, Object obj) throws NamingException {
        Element resource;
        // Only NamedResource and Element values are accepted; a NamedResource is sent as the
        // element it holds.
        if (obj instanceof NamedResource) {
            resource = ((NamedResource) obj).toXML();
        } else if (obj instanceof Element) {
            resource = (Element) obj;
        } else {
            throw new NamingException("Not a named resource: " + obj);
        }
        send(new NamedResourceEdit(getID(name), resource));
    }

    public void unbind(String name) throws NamingException {
        // The edit carries no element, which sets it apart from rebind's request of the same type.
        send(new NamedResourceEdit(getID(name), null));
    }

    public Context createSubcontext(String name) throws NamingException {
        // The flag is false here and true in destroySubcontext, the only difference between the
        // two requests; the new context is returned without a further fetch.
        send(new ResourceContextEdit(getID(name), false));
        return new NamedResourceContext(m_url, getID(name));
    }

    public void destroySubcontext(String name) throws NamingException {
        send(new ResourceContextEdit(getID(name), true));
    }

    /**
     * @return the listing of this context, with its sub-contexts: a ResourceContext element
     * holding ResourceContext and NamedResource elements, each with a Name attribute
     */
    public Element listContext() throws NamingException {
        // Fetches this context's own ID rather than a child's, and returns null when the response
        // has no ResourceContext child.
        return send(new NamedResourceFetch(m_id)).getChild("ResourceContext");
    }

    /**
     * @return the resource ID of a name in this context
     */
    private String getID(String name) {
        // The name is appended as given: with ID '/' the name 'roads' becomes '/roads', and with
        // ID '/maps' it becomes '/maps/roads'.
        return m_id.endsWith("/") ? m_id + name : m_id + "/" + name;
    }

    private boolean isRemote() {
        // Ignores case and checks only the prefix, so 'https' URLs also count as remote; anything
        // else is used as the store location.
        return m_url.toLowerCase().startsWith("http");
    }

    /**
     * Runs the request and returns the response element.
     * @exception NamingException for a fault, with the fault's message
     */
    private Element send(NamedResourceRequest request) throws NamingException {
        Element response;
        try {
            if (isRemote()) {
                response = post(request);
            } else {
                // A new manager is built for every request, so the local path holds nothing open
                // between calls.
                NamedResourceManager nrm = new NamedResourceManager(m_url, XMLUtils.getXmlEncoding());
                nrm.setAllowFetchSubcontext(true);
                response = request.process(nrm).toXML();
            }
        } catch (Exception e) {
            // Any failure, in transport or processing, is rethrown as a NamingException with the
            // original as root cause.
            NamingException ne = new NamingException(e.getMessage());
            ne.setRootCause(e);
            throw ne;
        }
        // Faults are recognised by the suffix of the element name on both paths, and the thrown
        // message is the FaultMessage child's text.
        if (response.getName().endsWith("FaultResponse")) {
            throw new NamingException(response.getChildText("FaultMessage"));
        }
        return response;
    }

    /**
     * POSTs the request in its envelope to the servlet, allowing sub-contexts to be fetched.
     */
    private Element post(NamedResourceRequest request) throws Exception {
        String encoding = XMLUtils.getXmlEncoding();
        ProtocolRequestType type = request.getRequestType();
        ServletConnection connection = new ServletConnection(m_url, false);
        try {
            HttpURLConnection hurc = connection.open();
            // Headers are set before the output stream is taken, because HttpURLConnection refuses
            // request properties once connected.
            hurc.setRequestProperty("Content-Type", "text/xml; charset=" + encoding);
            hurc.setRequestProperty("MI_XMLProtocolRequest", type.getTypeHeader());
            hurc.setRequestProperty("MI_XMLProtocolVersion", type.getCurrentVersionHeader());
            hurc.setRequestProperty("allow_fetch_subcontext", "true");
            OutputStream out = connection.getOutputStream();
            // The request element is wrapped in a RequestEnvelope root, and the stream is closed
            // to finish the body before the response code is read.
            XMLUtils.output(new Document(new Element("RequestEnvelope").addContent(request.toXML())), out, encoding);
            out.close();
            // A status other than 200 becomes an IOException, which send wraps like any other
            // failure.
            if (hurc.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server Error: " + hurc.getResponseCode() + " " + hurc.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            try {
                Document doc = XMLUtils.createSAXBuilder(false).build(in);
                // The response element is the first child of the returned document's root.
                return (Element) doc.getRootElement().getChildren().get(0);
            } finally {
                in.close();
            }
        } finally {
            // Runs on every exit, including the status error thrown above.
            connection.close();
        }
    }

    public Object lookup(Name name) throws NamingException {
        return lookup(name.toString());
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name.toString());
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(name.toString());
    }

    /**
     * Values are stored through rebind only; both bind forms throw.
     */
    public void bind(Name name, Object obj) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void bind(String name, Object obj) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public void rename(String oldName, String newName) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NamingEnumeration list(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NamingEnumeration list(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Object lookupLink(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Object lookupLink(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NameParser getNameParser(Name name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NameParser getNameParser(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public String composeName(String name, String prefix) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        throw new OperationNotSupportedException();
    }

    /**
     * Returns a new empty table on each call, since the context keeps no environment.
     */
    public Hashtable getEnvironment() throws NamingException {
        return new Hashtable();
    }

    public void close() throws NamingException {
    }
}
