package com.zalberio.mjm.client.filechooser;

import com.zalberio.mjm.io.IsDirRequest;
import com.zalberio.mjm.io.IsDirResponse;
import com.zalberio.mjm.io.MJMRequestDispatcher;
import com.zalberio.mjm.util.MJMFile;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileView;

/**
 * This is a generic file-browsing dialog.
 * 
 * For File I/O, we extended classes from BasicFileChooserUI and BasicDirectoryModel. These extended classes use javax.swing.filechooser.FileSystemView
 * to display the server's view of files and directories on the file system. MJM extends FileSystemView and uses com.zalberio.mjm.util.MJMFile,
 * extended from the java.io.File to represent directories and files. It uses an IsDirRequest in conjunction with 
 * com.zalberio.mjm.io.MJMRequestDispatcher to check if the File represents a directory or not. We also extended FileChooserUI. This is used to display UI; uses MJMDirectoryModel.
 * 
 */
public class MJMFileChooser extends JFileChooser
{
  // no initialiser: the directory loader may set m_rd while the superclass constructor runs
  private MJMRequestDispatcher m_rd;
  private FileView m_fileView;

  /**
   * Creates a default MJMFileChooser with a MJMFileSysteView.
   */
  public MJMFileChooser()
  {
    // The view is created before init() so it can be given a back-reference to this chooser for
    // reading the current file filter.
    super(new MJMFileSystemView());
    init();
  }

  /**
   * Creates a MJMFileChooser pointing to the given directory path and a MJMFileSystemView to get file system information.
   */
  public MJMFileChooser(String currentDirectoryPath)
  {
    super(currentDirectoryPath, new MJMFileSystemView());
    init();
  }

  private void init(){
    ((MJMFileSystemView)getFileSystemView()).setFileChooser(this);
  }
    
  /**
   * Returns a file view. Lazy instantiates a new MJMFileView, if necessary.
   */
  public FileView getFileView()
  {
    if (m_fileView == null)
    {
      m_fileView = new MJMFileView((MJMFileSystemView) getFileSystemView());
    }
    return m_fileView;
  }

  /**
   * Attaches a new MJMFileChooserUI to this object and adds the accept-all file filter.
   */
  public void updateUI()
  {
    setUI(new MJMFileChooserUI());
    // updateUI runs during JFileChooser construction and on look-and-feel changes, re-adding the
    // accept-all filter each time.
    addChoosableFileFilter(getAcceptAllFileFilter());
  }

  /**
   * Returns true if the file should be displayed, false otherwise. This method
   * replaces java.io.File with com.zalberio.mjm.util.MJMFile.
   * 
   * @param file the File object to be evaluated
   */
  public boolean accept(File file)
  {
    // Wrapping lets the parent logic ask the MJMFile, not the local disk, whether the entry is a
    // directory.
    return super.accept(getMJMFile(file));
  }

  /**
   * Makes sure that the specified file is viewable, and not hidden. This method replaces java.io.file with
   * com.zalberio.mjm.util.MJMFile.
   * 
   * @param file a File to make sure is visible
   */
  public void ensureFileIsVisible(File file)
  {
    super.ensureFileIsVisible(getMJMFile(file));
  }

  /**
   * Returns the icon for this file, or a type based on the file. This method replaces java.io.File with
   * com.zalberio.mjm.util.MJMFile.
   * 
   * @param file the file to get icon for
   */
  public Icon getIcon(File file)
  {
    return super.getIcon(getMJMFile(file));
  }

  /**
   * Returns the file type of the received File. If no type is defined returns an empty String. This method replaces
   * java.io.File with com.zalberio.mjm.util.MJMFile.
   * 
   * @param file The file being tested
   * @return File type string
   */
  public String getTypeDescription(File file)
  {
    return super.getTypeDescription(getMJMFile(file));
  }

  /**
   * Tells if the passed file is a directory or not. This method replaces java.io.File with com.zalberio.mjm.util.MJMFile.
   * 
   * @param file file to check
   * @return true if the file is a traversable directory
   */
  public boolean isTraversable(File file)
  {
    return super.isTraversable(getMJMFile(file));
  }

  /**
   * Changes directory to the passed in file. This method replaces java.io.File with com.zalberio.mjm.util.MJMFile.
   * 
   * @param file File to set current directory
   */
  public void setCurrentDirectory(File file)
  {
    // The new current directory is assumed to be a directory without asking the server, avoiding a
    // round trip.
    super.setCurrentDirectory(getMJMFile(file, true));
  }

  /**
   * Sets the currently selected file for the MJMFileChooser. This method replaces java.io.File with
   * com.zalberio.mjm.util.MJMFile.
   * 
   * @param file currently selected file
   */
  public void setSelectedFile(File file)
  {
    super.setSelectedFile(getMJMFile(file));
  }

  /**
   * Sets the list of currently selected files for the MJMFileChooser. This method replaces java.io.File with
   * com.zalberio.mjm.util.MJMFile.
   * 
   * @param files currently selected files
   */
  public void setSelectedFiles(File[] files)
  {
    MJMFile[] mfiles = null;
    if (files != null)
    {
      int len = files.length;
      mfiles = new MJMFile[len];
      for (int i = 0; i < len; i++)
      {
        mfiles[i] = getMJMFile(files[i]);
      }
    }
    // A null array is passed through unchanged.
    super.setSelectedFiles(mfiles);
  }

  /**
   * Gets an MJMFile from the file object passed in. If the file object passed in is already an MJMFile, returns it.
   * Otherwise, an MJMFile is instantiated from the file passed in. This begins by obtaining the file path from the passed-in
   * file. Then an IsDirRequest is created from the file path and sent using an MJMRequestDispatcher. If an IsDirResponse is
   * received from the server, its directory flag is passed as a parameter in the construction of the MJMFile.
   * MJMFile.isDirectory will return true if the MJMFile represents a directory.
   * 
   * @param file the file to get MJMFile for
   */
  private MJMFile getMJMFile(File file)
  {
    MJMFile mjmFile = null;

    // If a null file is passed in, return null
    if (file == null)
    {
      return mjmFile;
    }

    // If file is already an MJMFile, then return it
    if (file instanceof MJMFile)
    {
      mjmFile = (MJMFile) file;
    }
    else
    {
      // Make MJMFile from the file object by asking the server
      // whether it is a directory
      String filePath = file.getPath();
      // The dispatcher is fetched lazily on first conversion and reused afterwards.
      if (m_rd == null)
      {
        m_rd = MJMRequestDispatcher.getDispatcher();
      }
      try
      {
        // Each plain File conversion costs one server request.
        IsDirRequest req = new IsDirRequest(filePath);
        IsDirResponse res = (IsDirResponse) m_rd.sendRequest(req);

        // Create a new MJMFIle
        mjmFile = new MJMFile(filePath, res.isDirectory());
      }
      catch (Exception e)
      {
        // ignore exceptions and just construct a file
        e.printStackTrace();
        // If the request fails, the file is built without a directory flag, so it falls back to
        // MJMFile's default handling.
        mjmFile = new MJMFile(filePath);
      }
    }

    // Return MJMFile
    return mjmFile;
  }

  /**
   * This is a helper method to construct the MJMFile with spacial property to identify it is a DIRECTORY
   * @param file the file to get MJMFile for
   * @param isDirectory identify a file is a DIRECTORY
   */
   private MJMFile getMJMFile(File file, boolean isDirectory)
   {
     MJMFile mjmFile = null;

     // If a null file is passed in, return null
     if (file == null)
     {
       return mjmFile;
     }

     // If file is already an MJMFile, then return it
     if (file instanceof MJMFile)
     {
       mjmFile = (MJMFile) file;
     }
     else
     {
       // Create a new MJMFile
       mjmFile = new MJMFile(file, isDirectory);
     }

     // Return MJMFile
     return mjmFile;
   }
}
