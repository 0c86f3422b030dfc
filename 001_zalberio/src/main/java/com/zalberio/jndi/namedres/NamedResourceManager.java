package com.zalberio.jndi.namedres;

import com.zalberio.xmlprot.XMLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The named resource store: a directory whose sub-directories are the resource contexts and whose
 * files are the resources, each one XML document.
 * <p>A resource ID is a path relative to the store directory, such as "/layers/cities.xml"; the
 * root context is "/" (or ""). The type of a resource is the name of its root element.
 */
public class NamedResourceManager {

    /**
     * Set by every constructor call, so getInstance returns the store opened last.
     */
    private static NamedResourceManager m_instance;

    private File m_root;

    private String m_encoding;

    private boolean m_allowFetchSubcontext = false;

    /**
     * Opens the store.
     * @param url a file: URL of the store directory, or the directory path itself
     * @param encoding the encoding of the stored documents
     * @exception IOException if the directory does not exist
     */
    public NamedResourceManager(String url, String encoding) throws IOException {
        // Only a leading "file:" is stripped: "file:/data/res" and "/data/res" both open
        // /data/res.
        String path = url.startsWith("file:") ? url.substring("file:".length()) : url;
        m_root = new File(path);
        if (!m_root.isDirectory()) {
            throw new FileNotFoundException("Resources directory not found: " + m_root);
        }
        m_encoding = encoding;
        // Published only after the directory check, so a failed open leaves the previous instance
        // in place.
        m_instance = this;
    }

    /**
     * @return the store opened last in this VM (the servlet's), or null if none was opened
     */
    public static NamedResourceManager getInstance() {
        return m_instance;
    }

    /**
     * Sets whether listing a context includes its sub-contexts.
     */
    public void setAllowFetchSubcontext(boolean allow) {
        m_allowFetchSubcontext = allow;
    }

    public boolean isAllowFetchSubcontext() {
        return m_allowFetchSubcontext;
    }

    /**
     * @return <code>true</code> if the ID names a context (a directory) of the store
     */
    public boolean isContext(String id) throws IOException {
        return getFile(id).isDirectory();
    }

    /**
     * @return the root element of the resource's document
     * @exception FileNotFoundException if no resource has this ID
     */
    public Element fetchResource(String id) throws IOException, JDOMException {
        // getFile refuses ".." before anything is read.
        File f = getFile(id);
        if (!f.isFile()) {
            throw new FileNotFoundException("Named resource not found: " + id);
        }
        Document doc = XMLUtils.createSAXBuilder(false).build(f);
        // The clone has no parent, so the caller can add it to another document.
        return (Element) doc.getRootElement().clone();
    }

    /**
     * Stores the element as the resource's document, replacing any resource of that ID.
     * @exception FileNotFoundException if the resource's context does not exist
     */
    public void storeResource(String id, Element resource) throws IOException {
        // Replacing is done by FileOutputStream truncating an existing file of that name.
        File f = getFile(id);
        if (!f.getParentFile().isDirectory()) {
            throw new FileNotFoundException("Resource context not found: " + id);
        }
        if (f.isDirectory()) {
            throw new IOException("A resource context has this name: " + id);
        }
        OutputStream out = new FileOutputStream(f);
        try {
            // new Document needs a parentless element. The clone also leaves the caller's element
            // attached where it was.
            XMLUtils.output(new Document((Element) resource.clone()), out, m_encoding, true);
        } finally {
            // Closed even when writing fails.
            out.close();
        }
    }

    /**
     * @exception FileNotFoundException if no resource has this ID
     */
    public void deleteResource(String id) throws IOException {
        File f = getFile(id);
        // Only files are deleted here; a context is removed through removeContext.
        if (!f.isFile()) {
            throw new FileNotFoundException("Named resource not found: " + id);
        }
        if (!f.delete()) {
            throw new IOException("Unable to delete the named resource: " + id);
        }
    }

    /**
     * Lists a context: <code>&lt;ResourceContext ID="id"&gt;</code> holding a
     * <code>&lt;ResourceContext Name="..."/&gt;</code> for each sub-context, only when fetching
     * sub-contexts is allowed, and a <code>&lt;NamedResource Name="..." Type="..."/&gt;</code> for
     * each resource.
     * @exception FileNotFoundException if no context has this ID
     */
    public Element listContext(String id) throws IOException {
        File dir = getFile(id);
        if (!dir.isDirectory()) {
            throw new FileNotFoundException("Resource context not found: " + id);
        }
        Element context = new Element("ResourceContext");
        context.setAttribute("ID", id);
        // Sorted so that the listing comes in name order. The File.list order is not specified.
        String[] names = dir.list();
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            if (f.isDirectory()) {
                if (m_allowFetchSubcontext) {
                    context.addContent(new Element("ResourceContext").setAttribute("Name", names[i]));
                }
            } else {
                String type = "";
                try {
                    // Each file is parsed to read its type. Only a parse failure is absorbed; an
                    // I/O error aborts the whole listing.
                    type = XMLUtils.createSAXBuilder(false).build(f).getRootElement().getName();
                } catch (JDOMException e) {
                    // not an XML document: listed without a type
                }
                context.addContent(new Element("NamedResource").setAttribute("Name", names[i]).setAttribute("Type", type));
            }
        }
        return context;
    }

    /**
     * @exception IOException if the context exists or its parent does not
     */
    public void createContext(String id) throws IOException {
        File dir = getFile(id);
        // mkdir creates one level only, so the parent context must already exist. An existing file
        // of that name also fails.
        if (dir.exists() || !dir.mkdir()) {
            throw new IOException("Unable to create the resource context: " + id);
        }
    }

    /**
     * Removes an empty context.
     * @exception IOException if the context does not exist or is not empty
     */
    public void removeContext(String id) throws IOException {
        File dir = getFile(id);
        // The root is never removed. File.delete removes only an empty directory, so a context
        // holding anything fails here.
        if (!dir.isDirectory() || dir.equals(m_root) || !dir.delete()) {
            throw new IOException("Unable to remove the resource context (missing or not empty): " + id);
        }
    }

    /**
     * @return the file or directory of an ID; ".." is refused
     */
    private File getFile(String id) throws IOException {
        File f = m_root;
        // A null or empty ID and "/" all give the root. Empty and "." parts are skipped, so
        // "/layers/./cities.xml" gives <root>/layers/cities.xml.
        String[] parts = (id == null ? "" : id).split("/");
        for (int i = 0; i < parts.length; i++) {
            // Any ".." part fails the whole ID, so no ID reaches outside the store directory.
            if (parts[i].equals("..")) {
                throw new IOException("Invalid resource ID: " + id);
            }
            if (parts[i].length() > 0 && !parts[i].equals(".")) {
                f = new File(f, parts[i]);
            }
        }
        return f;
    }
}
