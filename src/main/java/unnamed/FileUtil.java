package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * class FileUtil
 *
 * Contains utilities to:
 * - decide on best root filesystem, i.e., fileserver rather than phone memory
 *
 */
public final class FileUtil
{
    /**
     * Listener registered for changes of the file system roots.
     */
    private static RootListener rootListener    = null;

    /**
     * The current root directory to search for files or save to files on
     */
    private static String rootPath              = null;

    /**
     * If true, the best root directory for file access is the SD card 
     */
    private static boolean preferSdCard         = true;

    /** 
     * Initialize by primering the filesystem listener 
     */
    static
    {
        // Registered once, when the class is first used, before any root search can run.
        rootListener = new RootListener();
        FileSystemRegistry.addFileSystemListener(rootListener);
    }

    /**
     * Returns the cached root if there is one, else searches. With the SD card preferred, the
     * first root whose lower-cased name contains "sd/" wins, so "SDCard/" matches. Otherwise the
     * first root containing "root" or "c:" wins. A found root is cached until resetRootPath.
     */
    public static synchronized String findRootPath()
    {
        // if root path is known, return it
        if (rootPath != null)
            return rootPath;

        String curRoot = "";
        Enumeration roots = FileSystemRegistry.listRoots();

        int rootCount = 0;

        // iterate through the roots looking for the best possible
        // candidate. if preferSdCard and the root is the SD card,
        // always return it as best choice

        while (roots.hasMoreElements())
        {
            boolean bestChoice = false;
            curRoot = (String) roots.nextElement();
            rootCount++;

           if (preferSdCard)
           {
                bestChoice = curRoot.toLowerCase().indexOf("sd/") != -1;
                if (bestChoice)
                {
                    // break out of processing for this root set, we found the SD card
                    setRootPath(curRoot);
                    return curRoot;
                }
            }
            else
            {
                bestChoice = curRoot.toLowerCase().indexOf("root") != -1 ||
                             curRoot.toLowerCase().indexOf("c:") != -1;

                if (bestChoice)
                {
                    setRootPath(curRoot);
                    return curRoot;
                }
            }
        }

        // if there are less than 2 root systems announced by the library,
        // return root to default, else use the last root.

        if (rootCount < 2)
            setRootPath(null);
        else
            setRootPath(curRoot);

        // If nothing matched and zero or one root was listed, the cache stays null, so the next
        // call searches again. With two or more roots, the last enumerated one is kept.
        return rootPath;
    }

    /**
     * Returns the last modified time stamp of the file located at URL, or
     * 0 if an exception occurred or file could not be opened.
     *
     * @param url the URL of the file to get the time stamp for.
     */
    public static synchronized long getLastModified(String url) throws IOException
    {
        long ts = 0;
        FileConnection fconn = null;

        // Any failure, including a missing file, yields 0 instead of an exception. The close in
        // finally still runs and can still throw IOException.
        try
        {
            fconn = (FileConnection) Connector.open(url, Connector.READ);
            ts = fconn.lastModified();
        }
        catch (Throwable th)
        {
            return 0;
        }
        finally
        {
            if (fconn!= null) { fconn.close(); }
        }
        return ts;
    }

    /**
     * Adds the URLs of all the files contained within the given directory
     * to the given vector. Files in sub directories are added as well if
     * recursive is set.
     *
     * @param dirUrl the url of the dir to search
     * @param files the vector to store the file names
     * @param  recursive if files found in sub directories are added
     */
    public static synchronized void listFiles(String dirUrl, Vector files, boolean recursive) throws IOException
    {
        FileConnection base = null;
        try
        {
            // dirUrl should end in "/" because entry names are appended to it directly. Directory
            // entries from list end in "/", so the recursive URL keeps that form.
            base = (FileConnection) Connector.open(dirUrl, Connector.READ);
            // true also lists hidden files.
            Enumeration items = base.list("*", true);
            while(items.hasMoreElements())
            {
                String curElement = (String) items.nextElement();
                String absName = base.getURL() + curElement;
                // Each entry gets its own connection, closed in the inner finally even if the
                // recursive call throws.
                FileConnection fconn = (FileConnection) Connector.open(absName, Connector.READ);
                try
                {
                    // Entries that no longer exist are skipped, and directories are skipped unless
                    // recursive is set.
                    if (fconn.exists() && !fconn.isDirectory())
                        files.addElement(dirUrl + curElement);
                    else
                    if (recursive && fconn.exists() && fconn.isDirectory())
                        listFiles(dirUrl + curElement, files, recursive);
                }
                finally { fconn.close(); }
            }
        }
        finally
        {
            if (base != null) { base.close(); }
        }
    }

    /**
     * Stores new root value (usually SD card) as best choice for file access
     *
     * @param newRoot  new root path, e.g., "file://SDCard/" etc
     */
    private static synchronized void setRootPath(String newRoot)
    {
        // null is allowed and makes the next findRootPath call search again.
        rootPath = newRoot;
    }

    /**
     * Clears the stored root path and searches for the best root again.
     */
    public static void resetRootPath()
    {
        // Drops the cache so the current set of roots is searched again.
        rootPath = null;
        findRootPath();
    }
}
