package com.zalberio.mjm.client.filechooser.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;

/**
 * BasicDirectoryModel contains the list of files which are displayed by the BasicFileChooserUIs
 * JFileList.  Whenever the JFileChooser's current directory or one of the
 * related properties changes, BasicDirectoryModel loads the files on a
 * background thread and sends the result back to the AWT event thread
 * to update the GUI.
 */
public class BasicDirectoryModel extends AbstractListModel
                                 implements PropertyChangeListener                 
{
    private JFileChooser filechooser = null;

    /**
     * Holds the loaded entries in sorted order. files and directories are lazy splits of it and
     * are reset to null whenever it changes.
     */
    private Vector fileCache = null;

    private LoadFilesThread loadThread = null;
    private Vector files = null;
    private Vector directories = null;
    /**
     * Goes up on every reload. Batches queued by an older load carry a lower id and are ignored in
     * DoChangeContents.run.
     */
    private int fetchID = 0;

    public BasicDirectoryModel(JFileChooser filechooser)
    {
        this.filechooser = filechooser;
        validateFileCache();
    }


    /**
     * PropertyChangeListener
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        String prop = e.getPropertyName();
        // The names are compared by identity, so the event must carry the JFileChooser constant
        // strings themselves. An equal but distinct string is ignored.
        if(prop == JFileChooser.DIRECTORY_CHANGED_PROPERTY ||
           prop == JFileChooser.FILE_VIEW_CHANGED_PROPERTY ||
           prop == JFileChooser.FILE_FILTER_CHANGED_PROPERTY ||
           prop == JFileChooser.FILE_HIDING_CHANGED_PROPERTY ||
           prop == JFileChooser.FILE_SELECTION_MODE_CHANGED_PROPERTY)
        {
            invalidateFileCache();
            validateFileCache();
        }
    }



    public void invalidateFileCache()
    {
        files = null;
        directories = null;
        fileCache = null;
    }

    public Vector getDirectories()
    {
        if(directories != null)
            return directories;
        // getFiles fills both lists, so calling it also rebuilds directories.
        getFiles();
        return directories;
    }

    public Vector getFiles()
    {
        if(files != null)
            return files;
        files = new Vector();
        directories = new Vector();
        
        // The ".." parent entry is always the first directory, even while the cache is empty or
        // still loading.
        directories.addElement(filechooser.getFileSystemView().createFileObject(filechooser.getCurrentDirectory(), ".."));

        if(fileCache != null)
        {
            // getSize reads fileCache, so only entries already delivered on the event thread are
            // split here.
            for(int i = 0; i < getSize(); i++)
            {
                File f = (File) fileCache.elementAt(i);
                if(filechooser.isTraversable(f))
                    directories.addElement(f);
                else
                    files.addElement(f);
            }
        }
        return files;
    }

    public void validateFileCache()
    {
        File currentDirectory = filechooser.getCurrentDirectory();

        // With no current directory the model is emptied and no loading thread is started.
        if(currentDirectory == null)
        {
            invalidateFileCache();
            return;
        }
        
        // An interrupt only stops the old thread at its next isInterrupted check. Batches it
        // already queued are dropped by their fetch id.
        if(loadThread != null)
            loadThread.interrupt();
        
        fetchID ++;
        invalidateFileCache();
        // Starts empty and is filled batch by batch on the event thread as the loader delivers
        // entries.
        fileCache = new Vector(50);
        loadThread = new LoadFilesThread(this, currentDirectory, fetchID);
        loadThread.start();
    }

    /**
     * One batch of entries handed to the event thread. It is appended only if its id is the
     * current fetch and it was not cancelled.
     */
    class DoChangeContents implements Runnable
    {
        private Vector files;
        private boolean doFire = true;
        private int fid;
        
        private Object lock = new Object();
        
        public DoChangeContents(Vector files, int fid)
        {
            this.files = files;
            this.fid = fid;
        }
        
        synchronized void cancel()
        {
            synchronized(lock)
            {
                doFire = false;
            }
        }
        
        public void run()
        {
            if(fetchID == fid)
            {
                synchronized(lock)
                {
                    if(doFire && fileCache != null)
                    {
                        for(int i = 0; i < files.size(); i++)
                        {
                            fileCache.addElement(files.elementAt(i));
                        }
                    }
                    // The change event fires whenever the id matches, even for a cancelled batch
                    // or a null cache.
                    fireContentsChanged();
                }
            }
        }
    }

    public void fireContentsChanged()
    {
        files = null;
        directories = null;
        // Covers the whole list. With an empty cache the range is 0 to -1.
        fireContentsChanged(this, 0, getSize()-1);
    }

    public int getSize()
    {
        return (fileCache != null) ? fileCache.size() : 0;
    }

    public boolean contains(Object o)
    {
         return (fileCache != null) ? fileCache.contains(o) : false;
    }

    public int indexOf(Object o)
    {
        return (fileCache != null) ? fileCache.indexOf(o) : -1;
    }
    
    public Object getElementAt(int index)
    {
        return (fileCache != null) ? fileCache.elementAt(index) : null;
    }

    public void intervalAdded(ListDataEvent e)
    {
    }

    public void intervalRemoved(ListDataEvent e)
    {
    }

    /**
     * Thread to load the files in the current directory and hand them
     * to the Event Dispatching Thread in small groups.
     */
    static class LoadFilesThread extends Thread
    {
        File currentDirectory;
        int fid;
        private final BasicDirectoryModel model;
        
        public LoadFilesThread(BasicDirectoryModel model, File currentDirectory, int fid)
        {
            super("Basic L&F File Loading Thread");
            this.model = model;
            this.currentDirectory = currentDirectory;
            this.fid = fid;
        }

        /*
         * Whenever this thread is interupted, it must call cancelRunnables()
         */
        public void run()
        {
            Vector runnables = new Vector(10);
            
            // When file hiding is enabled the file system view drops hidden files. The chooser's
            // own accept filter is applied afterwards.
            File[] list = model.filechooser
                                             .getFileSystemView()
                                             .getFiles(currentDirectory, 
                                             model.filechooser
                                             .isFileHidingEnabled());
            Vector acceptsList = new Vector();
            for(int i=0; i < list.length; i++)
            {
                if(model.filechooser.accept(list[i]))
                    acceptsList.addElement(list[i]);
            }
            // Sorting before the split keeps every batch in name order.
            model.sort(acceptsList);

            // First send the directories
            Vector nextTenDirs = new Vector(10);
            Vector nextTenFiles = new Vector();
            for(int i=0; i < acceptsList.size(); i++)
            {
                File f = (File)acceptsList.elementAt(i);
                boolean traversable = model.filechooser.isTraversable(f);
                // Non-traversable entries are kept only when the chooser allows file selection. In
                // directories-only mode they are dropped.
                if(traversable)
                {
                    nextTenDirs.addElement(f);
                }
                else if(!traversable && model.filechooser.isFileSelectionEnabled())
                {
                    nextTenFiles.addElement(f);
                }
                
                // Directories are sent ten at a time, plus whatever is left at the last entry, so
                // they appear before any file. For example, 23 directories go out as 10, 10 and 3.
                if(nextTenDirs.size() == 10 || i == acceptsList.size()-1)
                {
                    DoChangeContents runnable = model.new DoChangeContents(nextTenDirs,fid);
                    runnables.addElement(runnable);
                    SwingUtilities.invokeLater(runnable);
                    nextTenDirs = new Vector(10);
                }
                
                if(isInterrupted())
                {
                    cancelRunnables(runnables);
                    return;
                }
            }
            
            // All files go in one final batch, after every directory batch.
            DoChangeContents runnable = model.new DoChangeContents(nextTenFiles,fid);
            runnables.addElement(runnable);
            SwingUtilities.invokeLater(runnable);
            if(isInterrupted())
            {
                cancelRunnables(runnables);
                return;
            }
        }
        /**
         * This only marks the batches as cancelled. Batches that already ran have already appended
         * their entries.
         */
        public void cancelRunnables(Vector runnables)
        {
            for(int i = 0; i < runnables.size(); i++)
            {
                DoChangeContents runnable = (DoChangeContents) runnables.elementAt(i);
                runnable.cancel();
            }
        }
    }

    /* This method is to be used by the subclasses of Basic FileChooser UI.
     * This method sorts the Vector in place
     * by calling the quickSort() method.
     */

    protected void sort(Vector v)
    {
        // An empty vector gives the range 0 to -1, which returns at once.
        quickSort(v, 0, v.size()-1);
    }

    /**
     * quickSort(Vector, int, int)
     * Sorts the given range of the Vector in place.
     * @param v vector to be sorted.
     * @param i beginning Index that needs to be sorted
     * @param j end index that needs to be sorted
     */
    private void quickSort(Vector v, int i, int j)
    {
    	int i0;
        int j0;
        File tmp;
        i0 = i; 
        j0 = j;

        if (j <= i)
            return;

        // The middle element is the pivot. Both scans are bounded by i0 and j0, so indices stay in
        // range.
        tmp = (File)v.elementAt((i+j)/2); // pivot

        do
        {
            while((i < j0) && lt((File)v.elementAt(i), tmp))
                i++;  // found v[i] >= tmp

            while ((j > i0) && lt(tmp, (File)v.elementAt(j)))
                j--;  // found v[j] <= tmp

            // Elements equal to the pivot are swapped as well, which keeps both scans moving on
            // duplicate names.
            if(i <= j)
            {
                //swap
                swap(v, i, j);
                ++i;
                --j;
            }
        } while(i <= j);

        // After partitioning, i0..j holds names not above the pivot and i..j0 holds names not
        // below it.
        if(i0 < j)
            quickSort(v,i0,j);

        if(i  < j0)
            quickSort(v,i,j0);
   }

    //swap Vector data
    private void swap(Vector v, int i, int j)
    {
        Object tmp = v.elementAt(i);
        v.setElementAt(v.elementAt(j), i);
        v.setElementAt(tmp, j);
    }
    

    /**
     * Returns true if the first File name is less
     * than the second File name, ignoring case.
     * @param a first object to compare
     * @param b Comparable object
     * @return true if the first File name is less
     * than the second File name, ignoring case.
     */

    protected boolean lt(File a, File b)
    {
        // Only the lower-cased names are compared, so "a.txt" sorts before "B.txt" and parent
        // paths are ignored.
        String a2 = a.getName().toLowerCase();
        String b2 = b.getName().toLowerCase();
        return a2.compareTo(b2) < 0;
    }
}
