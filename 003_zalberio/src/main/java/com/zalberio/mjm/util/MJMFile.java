package com.zalberio.mjm.util;

import com.zalberio.mjm.io.FileExistsRequest;
import com.zalberio.mjm.io.FileExistsResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.ServerInfoRequest;
import com.zalberio.mjm.io.ServerInfoResponse;

import java.io.File;
import java.io.IOException;

/**
 * The MJMFile class API is, for the most part, equivalent to that of the java.io.File class. The role of this class is
 * to provide a basic, yet consistent interface for both local and remote file browsing.
 * <p>
 * The client and the server may use different path-separator characters. Paths returned by this class always use the
 * server's separator, and existence checks are answered by the server.
 * </p>
 */

public class MJMFile
    extends File {
	
	/** The separator character used by the client */
    private static final char m_clientSeparator = File.separatorChar;

	/** The separator character used by the server */
    private static char m_serverSeparator;
    /**
     * Every instance shares this dispatcher, and the static block below uses it once at class
     * load.
     */
    private static final MJMRequestDispatcher m_rd = MJMRequestDispatcher.getDispatcher();

    static {
        try {
            // Asked once when the class loads; every path conversion afterwards uses the answer.
            m_serverSeparator = ( (ServerInfoResponse)m_rd.sendRequest(new ServerInfoRequest())).getSeparatorChar();
        }
        catch (Exception e) {
            // If the server cannot be reached, the client separator is assumed, so denormalizePath
            // leaves paths unchanged.
            m_serverSeparator = File.separatorChar;
        }
    }

    private String m_path;
    private String m_parent;
    private boolean m_bIsDirectory = false;
    /**
     * Null means the server has not been asked yet; after the first call it caches true or false,
     * failures included.
     */
    private Boolean m_exists;

    /**
     * Instantiate an empty MJMFile
     */
    public MJMFile() {
        super("");
    }

    /**
     * Instantiate an MJMFile from a specific filename.
     * 
     * @param inFilename
     *          the file name
     * @param inIsDirectory
     *          <code>true</code> if the file is a directory
     */
    public MJMFile(String inFilename, boolean inIsDirectory) {
        super(inFilename);
        m_bIsDirectory = inIsDirectory;
    }

    /**
     * Instantiate an MJMFile based upon a linked file system MJMFile
     * 
     * @param inFile
     *          a linked <code>File</code>
     * @param inIsDirectory
     *          <code>true</code> if the file is a directory
     */
    public MJMFile(File inFile, boolean inIsDirectory) {
        super(inFile.getPath());
        m_bIsDirectory = inIsDirectory;
    }

    /**
     * Instantiate an MJMFile based upon a file from the server
     * 
     * @param inParent
     *          a linked parent <code>File</code>
     * @param inChild
     *          a child <code>File</code>
     * @param inIsDirectory
     *          <code>true</code> if the file is a directory
     */
    public MJMFile(File inParent, String inChild, boolean inIsDirectory) {
        super(inParent, inChild);
        m_bIsDirectory = inIsDirectory;
    }

    /**
     * Instantiate an MJMFile based upon a file from the specified parent name
     * 
     * @param inParent
     *          a parent filename
     * @param inChild
     *          a child filename
     * @param inIsDirectory
     *          <code>true</code> if the file is a directory
     */
    public MJMFile(String inParent, String inChild, boolean inIsDirectory) {
        super(inParent, inChild);
        m_bIsDirectory = inIsDirectory;
    }

    /**
     * Instantiate an MJMFile based upon a strict filename. A name without a '.' is treated as a directory.
     * 
     * @param inFileNameOrDirectory
     *          a file name
     */

    public MJMFile(String inFileNameOrDirectory) {
        super(inFileNameOrDirectory);
        // A name with no '.' anywhere counts as a directory, so "maps" is a directory and
        // "a.b/maps" is not.
        m_bIsDirectory = (inFileNameOrDirectory.indexOf('.') == -1);
    }

    /**
     * Return the current MJMFile directory setting
     * 
     * @return <code>true</code> if the current file is a directory
     */
    public boolean isDirectory() {
        return m_bIsDirectory;
    }

    /**
     * Can never write to a server path
     * 
     * @return return <code>false</code>
     */
    public boolean canWrite() {
        // Server paths are read-only from the client's side, whatever the file actually is.
        return false;
    }

    /**
     * Get the current MJMFile's canonical path, which is always its server path.
     * 
     * @return The canonical path of this MJMFile
     * @throws IOException
     *           not thrown by this implementation
     */
    public String getCanonicalPath() throws IOException {
        return getPath();
    }

    /**
     * Get the absolute path of the current MJMFile. This is always the path
     * 
     * @return The absolute path of this MJMFile
     */
    public String getAbsolutePath() {
        return getPath();
    }

    /**
     * Get the parent path as a consistent server path
     * 
     * @return the parent's server file path
     */
    public String getParent() {

        if (m_parent == null) {
            // Cached on first use, so changing the server separator later does not change a path
            // already returned.
            m_parent = denormalizePath(super.getParent());
        }

        return m_parent;
    }

    /**
     * Get the consistent server path
     * 
     * @return the file's server path
     */

    public String getPath() {

        if (m_path == null) {
            // For example, with a client '/' and a server '\\', "maps/world.mdf" becomes
            // "maps\\world.mdf".
            m_path = denormalizePath(super.getPath());
        }
        return m_path;
    }

    /**
     * Indicate whether current MJMFile exists on server's file system
     * 
     * @return <code>true</code> if the path exists on the server
     */
    public boolean exists() {

        if (m_exists == null) {
            boolean exists = false;
            try {
                // A single round trip per instance; later calls reuse m_exists even if the file
                // appears or disappears on the server.
                exists = ( (FileExistsResponse)m_rd.sendRequest(new FileExistsRequest(getPath()))).fileExists();
            }
            catch (Exception e) {
                // on failure the file is reported as not existing
                e.printStackTrace();
            }
            finally {
                // Set in finally so that a failed request is cached as false and is not retried.
                m_exists = new Boolean(exists);
            }
        }
        return m_exists.booleanValue();
    }

    /**
     * Creates a consistent file path. If the client's and server's separators are different from one another, the
     * client's separators are replaced by the server's
     * 
     * @param inPath
     *          the path with server's or client's file separator character
     * 
     * @return the path with a single consistent file separator character
     */
    private String denormalizePath(String inPath) {
        String path = inPath;
        // A null path, such as the parent of a single-segment name, is returned as null.
        if (path != null && m_clientSeparator != m_serverSeparator) {
            path = path.replace(m_clientSeparator, m_serverSeparator);
        }
        return path;
    }

    /**
     * Equates the MJMFile's path to the server path
     * 
     * @param inPath
     *          the path given by the client
     * @return the path referencing the server's file system
     */
    public static String getServerPath(String inPath) {
        // A throwaway instance, built only to reuse the separator conversion in getPath.
        MJMFile mf = new MJMFile(inPath, false);
        return mf.getPath();
    }
}
