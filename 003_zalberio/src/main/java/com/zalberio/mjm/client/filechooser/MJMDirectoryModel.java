package com.zalberio.mjm.client.filechooser;

import com.zalberio.mapj.MXJLog;
import com.zalberio.mjm.client.filechooser.swing.BasicDirectoryModel;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.filechooser.FileSystemView;

/**
 * Modifies BasicDirectoryModel to ask the server for the file list instead of the client's local filesystem.
 * 
 */
public class MJMDirectoryModel extends BasicDirectoryModel
{
  private JFileChooser filechooser = null;
  private Vector fileCache = null;
  private LoadFilesThread loadThread = null;
  private Vector files = null;
  private Vector directories = null;
  // Used to notify any threads that the current thread is stale
  private int fetchID = 0;

  public MJMDirectoryModel(JFileChooser chooser)
  {
    super(chooser);
    this.filechooser = chooser;
    validateFileCache();
  }

  public void invalidateFileCache()
  {
    files = null;
    directories = null;
    fileCache = null;
  }

  /**
   * Returns a Vector of the directories in the current directory, starting with the parent entry.
   * 
   * This method does not block while files are loading; it only returns what has been loaded so far.
   */
  public Vector getDirectories()
  {
    if (directories != null)
    {
      return directories;
    }
    getFiles();
    return directories;
  }

  /**
   * Returns a Vector of the files in the current directory.
   * 
   * This method does not block while files are loading; it only returns what has been loaded so far.
   */
  public Vector getFiles()
  {
    if (files != null)
    {
      return files;
    }
    
    files = new Vector();
    directories = new Vector();

    // The ".." parent entry is always first in the directory list, even before any files arrive.
    directories.addElement(filechooser.getFileSystemView().createFileObject(filechooser.getCurrentDirectory(), ".."));  // NOI18N
    if (fileCache != null)
    {
      // Iterates with getSize(), which reads fileCache, so the split shows only entries loaded so
      // far.
      for (int i = 0; i < getSize(); i++)
      {
        File f = (File) fileCache.elementAt(i);
        if (filechooser.isTraversable(f))
        {
          directories.addElement(f);
        }
        else
        {
          files.addElement(f);
        }
      }
    }
    return files;
  }

  public void validateFileCache()
  {
    if (filechooser != null)
    {
      File currentDirectory = filechooser.getCurrentDirectory();
      if (currentDirectory == null)
      {
        invalidateFileCache();
        return;
      }
      if (loadThread != null)
      {
        try
        {
          loadThread.interrupt();
        }
        catch (SecurityException e)
        { 
          // just in case we're an applet and this thread doesn't belong to us
        }
      }

      // Bump the ID before starting the new thread so any queued updates from the interrupted
      // thread are discarded.
      fetchID = fetchID + 1;

      invalidateFileCache();
      // A fresh cache is filled incrementally by DoChangeContents on the event thread.
      fileCache = new Vector(50);

      // run a thread to load the current directory and all files
      loadThread = new LoadFilesThread(this, currentDirectory, fetchID);
      loadThread.start();
    }
  }

  public void fireContentsChanged()
  {
    // Clearing the split lists forces getFiles to rebuild them from the grown cache on next
    // access.
    files = null;
    directories = null;
    fireContentsChanged(this, 0, getSize() - 1);
  }

  // ListModel Implementation
  public int getSize()
  {
    if (fileCache != null)
    {
      return fileCache.size();
    }
    return 0;
  }

  public boolean contains(Object o)
  {
    if (fileCache != null)
    {
      return fileCache.contains(o);
    }
    return false;
  }
  
  public int indexOf(Object o)
  {
    if (fileCache != null)
    {
      return fileCache.indexOf(o);
    }
    return -1;
  }
  
  public Object getElementAt(int index)
  {
    if (fileCache != null)
    {
      return fileCache.elementAt(index);
    }
    return null;
  }

  public void intervalAdded(ListDataEvent e) {
      // Do nothing
  }
  
  public void intervalRemoved(ListDataEvent e) {
      // Do nothing
  }

  protected void sort(Vector v)
  {
    quickSort(v, 0, v.size() - 1);
  }
  
  private void quickSort(Vector v, int left, int right)
  {
    int indexLow = left;
    int indexHigh = right;

    // Ranges of fewer than two elements are already sorted; an empty vector gives right = -1.
    if (right <= left) // if we have < 2 elements, do nothing
      return;
    
    File pivot = (File)v.elementAt((left + right) / 2);

    // keep shifting items from left incicator to right indicator
    while (indexLow <= indexHigh)
    {
      while (indexLow < right && lt((File)v.elementAt(indexLow), pivot))
      {
        indexLow++;
      }
      while (indexHigh > left && lt(pivot, (File)v.elementAt(indexHigh)))
      {
        indexHigh--;
      }
      if (indexLow <= indexHigh)
      {
        swap(v, indexLow, indexHigh);
        indexLow++;
        indexHigh--;
      }
    }
    
    if (left < indexHigh)
    {
      quickSort(v, left, indexHigh);
    }
    if (indexLow < right)
    {
      quickSort(v, indexLow, right);
    }
  }

  private void swap(Vector v, int a, int b)
  {
    Object temp = v.elementAt(a);
    v.setElementAt(v.elementAt(b), a);
    v.setElementAt(temp, b);
  }

  protected boolean lt(File f1, File f2)
  {
    // Case-insensitive comparison by name only, so "B.tab" sorts after "a.tab".
    return f1.getName().toLowerCase().compareTo(
        f2.getName().toLowerCase()) < 0;
  }

  /**
   * This class should not be used as a general DoChangeContents runnable. Its only for use in the MJMDirectoryModel thread.
   */
  class DoChangeContents implements Runnable
  {
    private Vector files;

    private boolean doFire = true;

    private Object lock = new Object();

    private int fid;

    public DoChangeContents(Vector files, int fid)
    {
      this.files = files;
      this.fid = fid;
    }

    synchronized void cancel()
    {
      synchronized (lock)
      {
        doFire = false;
      }
    }

    public void run()
    {
      // Runs on the event thread; a batch from a superseded load changes nothing.
      if (MJMDirectoryModel.this.fetchID == fid)
      {
        synchronized (lock)
        {
          if (doFire && fileCache != null)
          {
            for (int i = 0; i < files.size(); i++)
            {
              fileCache.addElement(files.elementAt(i));
            }
          }
          // Fires even after cancel so listeners still refresh against the current cache.
          fireContentsChanged();
        }
      }
    }
  }

  static class LoadFilesThread extends Thread
  {
    File currentDirectory;

    int fid;
    private final MJMDirectoryModel model;

    public LoadFilesThread(MJMDirectoryModel model, File file, int fid)
    {
      super("Basic L&F File Loading Thread");
      this.model = model;
      this.currentDirectory = file;
      this.fid = fid;
    }

    public void run()
    {
      Vector runnables = new Vector(10);
      FileSystemView fileSystem = model.filechooser.getFileSystemView();

      if (isInterrupted())
      {
        return;
      }
      File[] list = null;
      try
      {
        list = fileSystem.getFiles(currentDirectory, model.filechooser.isFileHidingEnabled());
      }
      catch (RuntimeException e)
      {
        // An interrupt during the server call surfaces as a wrapped InterruptedIOException; that
        // exit is quiet, any other failure propagates.
        if (e.getCause() != null && e.getCause() instanceof InterruptedIOException)
        {
          MXJLog.getLog().debug("LoadFilesThread interrupted while communicating with the server.");
          return;
        }
        else
        {
          throw e;
        }
        
      }

      Vector acceptsNow = new Vector();
      // list is non-null here only if getFiles returned one; a null result from the server would
      // throw.
      for (int i = 0; i < list.length; i++)
      {
        if (model.filechooser.accept(list[i]))
        {
          acceptsNow.addElement(list[i]);
        }
      }

      // First sort alphabetically by filename
      model.sort(acceptsNow);

      // Directories are handed to the EDT in batches per invocation.
      int numberPerUpdate = 10;
      Vector directories = new Vector(10);
      Vector files = new Vector();
      for (int i = 0; i < acceptsNow.size(); i++)
      {
        File f = (File) acceptsNow.elementAt(i);
        boolean isTraversable = model.filechooser.isTraversable(f);
        if (isTraversable)
        {
          directories.addElement(f);
        }
        else if (!isTraversable && model.filechooser.isFileSelectionEnabled())
        {
          files.addElement(f);
        }
        // Directories go out every 10 or at the last entry; files are held back and sent in one
        // final batch after all directories.
        if (directories.size() == numberPerUpdate
            || i == acceptsNow.size() - 1)
        {
          DoChangeContents doChangeContents = model.new DoChangeContents(directories, fid);
          runnables.addElement(doChangeContents);
          SwingUtilities.invokeLater(doChangeContents);
          directories = new Vector(10);

        }
        if (isInterrupted())
        {
          // Cancelling only stops batches not yet run; batches already applied stay in the cache.
          cancelRunnables(runnables);
          return;
        }
      }
      // Now update with files
      DoChangeContents doChangeContents = model.new DoChangeContents(files, fid);
      runnables.addElement(doChangeContents);
      SwingUtilities.invokeLater(doChangeContents);

      if (isInterrupted())
      {
        cancelRunnables(runnables);
        return;
      }
    }

    public void cancelRunnables(Vector runnables)
    {
      for (int i = 0; i < runnables.size(); i++)
      {
        ((DoChangeContents) runnables.elementAt(i)).cancel();
      }
    }
  }
}
