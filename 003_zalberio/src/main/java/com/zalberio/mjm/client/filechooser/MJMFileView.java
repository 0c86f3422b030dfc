package com.zalberio.mjm.client.filechooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileView;

/**
 * File view for the chooser. Root and hidden checks go to the given MJMFileSystemView; everything
 * else is read from java.io.File.
 */
public class MJMFileView extends FileView
{
	/**
	 * Icons are looked up once per instance from the current look and feel. Each is null if the
	 * look and feel defines no such key.
	 */
	private final Icon DIR_ICON = UIManager.getIcon("FileView.directoryIcon");
    private final Icon FILE_ICON = UIManager.getIcon("FileView.fileIcon");
    private final Icon HD_ICON = UIManager.getIcon("FileView.hardDriveIcon");
    
    private MJMFileSystemView m_fileSysView;
	//-------------------------------------------------------------------------
	// File View implementation
	//-------------------------------------------------------------------------
	public MJMFileView(MJMFileSystemView fileSysView)
	{
		m_fileSysView = fileSysView;
	}

	/**
	 * Returns the description for the given file, which is its name.
	 * @param f The file to get the description for.
	 * @return The description.
	 */
	public String getDescription(File f)
	{
		return f.getName();
	}

	/**
	 *	Returns the icon for the given File.
	 *	@param f The file to get an icon for.
	 *	@return The drive icon for roots, the directory icon for directories, else the file icon.
	 */
	public Icon getIcon(File f)
	{
        // Roots are checked first because a root can also report as a directory. Checking
        // isDirectory first would give drives the folder icon.
        if (m_fileSysView.isRoot(f))
            return HD_ICON;
      
        if (f.isDirectory()) 
			return DIR_ICON;

		return FILE_ICON;
	}

	/**
	 * Returns the name of the given File.
	 * @param f The file to get the name for.
	 * @return The name
	 */
	public String getName(File f)
	{
		// try to keep the name the same as per the file system
        if (m_fileSysView.isRoot(f)) 
            return f.getPath();
		return f.getName();
	}

	/**
	 *	Returns the type of the given file
	 *	@param f The file to get the type description of.
	 *	@return "directory" for directories, else "file"
	 */
	public String getTypeDescription(File f)
	{
        return f.isDirectory() ? "directory" : "file";
	}

	/**
	 * Returns true if the named file corresponds to a directory, false otherwise.
	 * @param f The file object to check if it is a directory.
	 * @return true if and only if the file is Traversable.
	 */
	public Boolean isTraversable(File f)
	{
		// Traversal matches isDirectory exactly, so a root is traversable only if File reports it
		// as a directory.
		return new Boolean (f.isDirectory());
	}


	/**
	 * Returns true if the file should be considered hidden (Windows attribute)
	 * @param f The file to check if is hidden
	 * @return true if the file should be hidden, else false
	 */
	public Boolean isHidden (File f)
	{
		// report hidden files so they can be filtered out
		// of the file chooser
		return new Boolean (m_fileSysView.isHiddenFile (f));
	}
		
}
