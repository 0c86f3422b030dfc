package com.zalberio.mjm.client.filechooser;

import com.zalberio.mjm.io.DirListRequest;
import com.zalberio.mjm.io.DirListResponse;
import com.zalberio.mjm.io.IsDirRequest;
import com.zalberio.mjm.io.IsDirResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.io.RootDrivesRequest;
import com.zalberio.mjm.io.RootDrivesResponse;
import com.zalberio.mjm.io.ServerInfoRequest;
import com.zalberio.mjm.io.ServerInfoResponse;
import com.zalberio.mjm.util.MJMFile;
import com.zalberio.mjm.util.MJMFileFilter;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * A low-level interface to the file system.
 * 
 * FileSystemView contains a set of methods that describe the locations and contents of the files system that the JFileChooser is
 * attached to. In many instances, JFileChooser is attached to the local file system and could be defined by a FileSystemView
 * object that looks like the host platform. If the JFileChooser is attached to a remote file system, then FileSystemView provides
 * an interface to the represented file system.
 * 
 */
public class MJMFileSystemView extends FileSystemView
{
  /**
   * The dispatcher is fetched at field initialization, before the constructor sends the root and
   * home requests.
   */
  private MJMRequestDispatcher m_rd = MJMRequestDispatcher.getDispatcher();
  private MJMFileChooser m_chooser;
  private MJMFile[] m_roots = new MJMFile[0];
  private MJMFile m_homeDirectory;

  public MJMFileSystemView()
  {
    super();
    fetchRootDrives();
    fetchHomeDirectory();
  }
  
  public void setFileChooser(MJMFileChooser chooser){
    m_chooser = chooser;
  }
  
  private void fetchRootDrives()
  {
    try
    {
      RootDrivesResponse res = (RootDrivesResponse) m_rd.sendRequest(new RootDrivesRequest());
      // If the request fails, m_roots stays empty.
      m_roots = (MJMFile[]) res.getRoots();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void fetchHomeDirectory()
  {
    try
    {
      ServerInfoResponse res = (ServerInfoResponse) m_rd.sendRequest(new ServerInfoRequest());
      // The server's Java home is used as the home and default directory.
      m_homeDirectory = new MJMFile(res.getJavaHome(), true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Creates a File object, given a containing directory and file name. This method returns a MJMFile object.
   */
  public File createFileObject(File dir, String filename)
  {
    String path = null;
    if (dir == null)
    {
      path = filename;
    }
    else
    {
      // java.io.File only joins the path with this machine's separator; it does not touch the
      // disk.
      File f = new File(dir, filename);
      path = f.getPath();
    }
    return createFileObject(path);
  }

  /**
   * Creates a File object, given a pathname string. This method returns a MJMFile object. It sends an IsDirRequest to the server.
   */
  public File createFileObject(String path)
  {
    try
    {
      IsDirRequest req = new IsDirRequest(path);
      IsDirResponse res = (IsDirResponse) m_rd.sendRequest(req);
      return new MJMFile(path, res.isDirectory());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return new MJMFile(path);
    }
  }

  /**
   * Creating folders is not supported; always returns null.
   */
  public File createNewFolder(File containingDir)
  {
    return null;
  }

  /**
   * Gets the list of shown files from the specified directory. This method sends a DirListRequest to the server and gets a
   * DirListResponse back that returns an array of MJMFiles. It lists the files and directories in a directory.
   */
  public File[] getFiles(File dir, boolean useFileHiding)
  {
    File[] files = null;

    // Get the file filter
    MJMFileFilter filter = null;
    if (m_chooser != null)
    {
      FileFilter ff = m_chooser.getFileFilter();
      // Only an MJMFileFilter is sent to the server; other filters are applied on the client by
      // accept().
      if (ff instanceof MJMFileFilter)
      {
        filter = (MJMFileFilter) ff;
      }
    }

    // Create the request
    DirListRequest req = new DirListRequest(dir.getPath(), filter);

    // Send the request
    try
    {
      DirListResponse res = (DirListResponse) m_rd.sendRequest(req);
      files = res.getFiles();
    }
    catch (Exception e)
    {
      // Wrapped as unchecked so LoadFilesThread can detect an interrupted I/O cause and stop
      // quietly.
      throw new RuntimeException(e);
    }

    return files;
  }

  /**
   * Returns the home directory as a MJMFile object.
   */
  public File getHomeDirectory()
  {
    return m_homeDirectory;
  }

  /**
   * Return the default directory as a MJMFile object.
   */
  public File getDefaultDirectory()
  {
    return getHomeDirectory();
  }

  /**
   * Returns a File object constructed from the parent file.
   */
  public File getParentDirectory(File dir)
  {
    if (dir != null)
    {
      String parent = dir.getParent();
      if (parent != null)
      {
        return createFileObject(parent);
      }
    }
    return null;
  }

  /**
   * Returns all root partitions on this system.
   */
  public File[] getRoots()
  {
    return m_roots;
  }

  /**
   * Checks if the file is a hidden file.
   */
  public boolean isHiddenFile(File file)
  {
    boolean isHidden = false;
    // Dot-prefixed names count as hidden only when this client uses '/' separators; elsewhere
    // nothing is hidden.
    if (File.separatorChar == '/')
    {
      String name = file.getName();
      if (name != null && name.length() > 0 && name.charAt(0) == '.')
      {
        isHidden = true;
      }
    }
    return isHidden;
  }

  /**
   * Checks if the file is a root drive.
   */
  public boolean isRoot(File file)
  {
    if (file != null)
    {
      for (int i = 0; i < m_roots.length; i++)
      {
        // Case-insensitive match, so "c:\" and "C:\" are the same root.
        if (file.getPath().equalsIgnoreCase(m_roots[i].getPath()))
        {
          return true;
        }
      }
      return false;
    }
    return false;
  }
}
