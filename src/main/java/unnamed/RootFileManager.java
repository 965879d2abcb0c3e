/*
 * Offers the same path-based file operations over javax.microedition.io.file, mapping paths that
 * begin with "A:/" in either case onto one of the roots "E:/", "memorycard/" or "sdcard/". The
 * constructor picks that root once from FileSystemRegistry and stores its index, which resolvePath
 * reads on every call. Every I/O method except readBytes catches IOException and returns false, 0,
 * null or an empty array instead. copy, writeBytes and createDirectory make missing parent folders
 * through createWithParents, and move falls back to copy plus delete when the target lies in
 * another folder.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class RootFileManager extends FileStore {

    /**
     * Stays 0, the "E:/" entry, when no registry root matches.
     */
    private int rootIndex; // root in rootNames that paths starting with A:/ map to
    /**
     * Compared with the registry's root strings using equals, so case and the trailing '/' must
     * match exactly.
     */
    private static final String []rootNames = {"E:/", "memorycard/", "sdcard/"};

    /**
     * Walks the registry roots in their listed order and stops at the first one that equals any
     * entry; for example, roots "C:/", "sdcard/", "memorycard/" give rootIndex 2 from "sdcard/".
     */
    public RootFileManager(){
        final Enumeration e = FileSystemRegistry.listRoots();
        while(e.hasMoreElements()){
            final String root = (String)e.nextElement();
            for(int i=0;i<rootNames.length;i++){
                if(root.equals(rootNames[i])){
                    rootIndex = i;
                    return;
                }
            }
        }
    }

    public final void copy(String from, String to){
        try {
            FileConnection in = (FileConnection)Connector.open("file:///"+resolvePath(from), Connector.READ);

            if(!in.exists()){
                in.close();
                return;
            }

            // The target is opened with WRITE only after the source is known to exist.
            FileConnection out = (FileConnection)Connector.open("file:///"+resolvePath(to), Connector.WRITE);

            if(out.exists()) out.delete();
            // An existing target is deleted first, because create throws when the file is already
            // there; missing parent folders are made along the way.
            createWithParents(out, false);

            final DataInputStream inStream = in.openDataInputStream();
            // The whole file is held in one array sized by fileSize and narrowed to int, so a copy
            // needs that much memory at once.
            final byte[] data = new byte[(int)in.fileSize()];
            inStream.readFully(data);
            inStream.close();

            final OutputStream outStream = out.openOutputStream();
            outStream.write(data);
            outStream.close();

            out.close();
            in.close();
        } catch (IOException e) {
        }
    }


    public final void append(String dst, String data){
        try {
            FileConnection dest = (FileConnection)Connector.open("file:///"+resolvePath(dst), Connector.READ_WRITE);
            final DataInputStream inStream = dest.openDataInputStream();
            // The old contents are read fully into memory, and the output stream then receives
            // them followed by data's default-encoding bytes.
            final byte[] oldContents = new byte[(int)dest.fileSize()];
            inStream.readFully(oldContents);
            inStream.close();

            final OutputStream outStream = dest.openOutputStream();
            outStream.write(oldContents);

            outStream.write(data.getBytes());
            outStream.close();
            dest.close();
        } catch (IOException e) {
        }
    }


    public final void rename(String path, String name){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(path));
            // name is passed to rename without resolvePath.
            fc.rename(name);
            fc.close();
        } catch (IOException e) {
        }
    }


    public final void move(String from, String to){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(from));
            // rename takes a name within the source's folder: a file going to another folder is
            // copied there, and the source is deleted once the copy holds all of it.
            final String folder = FileUtil.getParentPath(resolvePath(to));
            // When to's parent path equals from's, as for two names in one folder, rename gets
            // only to's file name; an empty parent path for to and a directory source also take
            // the rename branch.
            if(fc.isDirectory() || folder.length() == 0 || folder.equals(FileUtil.getParentPath(resolvePath(from)))){
                fc.rename(FileUtil.getFileName(to));
            }else{
                copy(from, to);
                // The source is deleted only if the target exists and its size equals the
                // source's, so a failed or short copy keeps the source.
                if(exists(to) && getSize(to) == fc.fileSize()) fc.delete();
            }
            fc.close();
        } catch (IOException e) {
        }
    }


    public final void delete(String fileName){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            fc.delete();
            fc.close();
        } catch (IOException e) {
        }
    }


    public final void createDirectory(String dirName){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(dirName));
            // Makes every missing ancestor folder, then the folder itself with mkdir.
            createWithParents(fc, true);
            fc.close();
        } catch (IOException e) {
        }
    }


    /**
     * Calls create, so this creates a file without parents, while createDirectory goes through
     * createWithParents.
     */
    public final void createFile(String fileName){
        try {
            FileConnection fc = (FileConnection)Connector.open("file:///"+resolvePath(fileName));
            // A missing parent folder is not made here, so create then fails and the failure is
            // dropped.
            fc.create();
            fc.close();
        } catch (IOException e) {
        }
    }


    public final void setHidden(String fileName, boolean state){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            fc.setHidden(state);
            fc.close();
        } catch (IOException e) {
        }
    }


    public final void setReadOnly(String fileName, boolean state){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            // a read-only file is one that cannot be written
            fc.setWritable(!state);
            fc.close();
        } catch (IOException e) {
        }
    }


    public final void setSystem(String fileName, boolean state){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            fc.setWritable(state);
            fc.close();
        } catch (IOException e) {
        }
    }


    /**
     * Also returns false when opening fails, so false does not separate a missing file from a
     * failed open.
     */
    public final boolean exists(String fileName){
        boolean ret = false;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            ret = fc.exists();
            fc.close();
        } catch (IOException e) {
        }
        return ret;
    }


    public final boolean isHidden(String fileName){
        boolean ret = false;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            ret = fc.isHidden();
            fc.close();
        } catch (IOException e) {
        }
        return ret;
    }


    public final boolean canRead(String fileName){
        boolean ret = false;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            ret = fc.canRead();
            fc.close();
        } catch (IOException e) {
        }
        return ret;
    }


    public final boolean canWrite(String fileName){
        boolean ret = false;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            ret = fc.canWrite();
            fc.close();
        } catch (IOException e) {
        }
        return ret;
    }


    public final boolean isDirectory(String fileName){
        boolean ret = false;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            ret = fc.isDirectory();
            fc.close();
        } catch (IOException e) {
        }
        return ret;
    }


    public final void setSize(String fileName, int newSize){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            fc.truncate(newSize);
            fc.close();
        } catch (IOException e) {
        }
    }


    /**
     * 0 stands for a failure as well as for a stored time of 0.
     */
    public final long getLastModified(String fileName){
        long ret = 0;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            ret = fc.lastModified();
            fc.close();
        } catch (IOException e) {
        }
        return ret;
    }


    /**
     * 0 on failure, the same as for an empty file.
     */
    public final int getSize(String fileName){
        int ret = 0;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            ret = (int)fc.fileSize();
            fc.close();
        } catch (IOException e) {
        }
        return ret;
    }


    public final int getFreeSpace(String fileName){
        int ret = 0;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            ret = (int)fc.availableSize();
            fc.close();
        } catch (IOException e) {
        }
        return ret;
    }


    public final int getUsedSpace(String fileName){
        int ret = 0;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(fileName));
            ret = (int)fc.usedSize();
            fc.close();
        } catch (IOException e) {
        }
        return ret;
    }


    public final String[] list(String dirName){
        Enumeration e = null;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(dirName));
            // The enumeration is taken before the connection closes and is read afterwards; on
            // failure e stays null, the loop adds nothing and the result is an empty array.
            e = fc.list();
            fc.close();
        } catch (IOException ex) {
        }
        final Vector v = new Vector();
        while(e != null && e.hasMoreElements()){
            v.addElement(e.nextElement());
        }
        final String[] ret = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }


    public final String[] findFiles(String dirName, String filter, boolean all){
        Enumeration e = null;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(dirName));
            e = fc.list(filter, all);
            fc.close();
        } catch (IOException ex) {
        }
        final Vector v = new Vector();
        while(e != null && e.hasMoreElements()){
            v.addElement(e.nextElement());
        }
        final String[] ret = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }


    /**
     * Same result as FileManager.getDepth, except that a failure gives 0 instead of an exception.
     */
    public final int getDepth(String dirName){
        int ret = 0;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+resolvePath(dirName));
            if(fc.isDirectory()){
                ret = (int)fc.directorySize(true);
            }else{
                ret = (int)fc.fileSize();
            }
            fc.close();
        } catch (IOException e) {
        }
        return ret;
    }


    /**
     * Returns null on failure, so callers must check it before reading.
     */
    public final DataInputStream openInput(String fileName){
        DataInputStream ret = null;
        try {
            ret = Connector.openDataInputStream("file:///"+resolvePath(fileName));
        } catch (IOException e) {
        }
        return ret;
    }


    public final DataOutputStream openOutput(String fileName){
        DataOutputStream ret = null;
        try {
            ret = Connector.openDataOutputStream("file:///"+resolvePath(fileName));
        } catch (IOException e) {
        }
        return ret;
    }


    /**
     * Asks the registry for the roots the device reports, in the registry's order, rather than
     * returning a fixed list.
     */
    public final String[] listRoots(){
        final Enumeration e = FileSystemRegistry.listRoots();
        final Vector v = new Vector();
        while(e.hasMoreElements()){
            v.addElement(e.nextElement());
        }
        final String[] ret = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }


    public final String getCanonicalPath(String name){
        return "file:///"+resolvePath(name);
    }


    /**
     * Throws IOException when opening or reading fails, as the editor and the compiler expect.
     */
    public final byte[] readBytes(String fileName) throws IOException {
        FileConnection in = (FileConnection)Connector.open("file:///"+resolvePath(fileName), Connector.READ);

        try {
            DataInputStream inStream = in.openDataInputStream();
            // Sized by fileSize and narrowed to int; readFully either fills the array or throws
            // EOFException, and the finally block closes the connection in both cases.
            byte[] data = new byte[(int)in.fileSize()];
            inStream.readFully(data);
            inStream.close();

            return data;
        } finally {
            in.close();
        }
    }

    public final void writeBytes(String fileName, byte[] data){
        try{
            // Opened with WRITE; an existing file is deleted so that createWithParents can create
            // it anew, making any missing folders too.
            final FileConnection fc = (FileConnection)Connector.open("file:///"+resolvePath(fileName), Connector.WRITE);
            if(fc.exists()){
                fc.delete();
            }
            createWithParents(fc, false);
            final OutputStream out = fc.openOutputStream();
            out.write(data);
            out.close();
            fc.close();
        }catch(IOException e){

        }
    }

    private String resolvePath(String path){
        // The prefix test ignores case: "A:/x/y.txt" with rootIndex 1 becomes
        // "memorycard/x/y.txt", because substring(3) drops the three-character prefix. Other paths
        // pass through unchanged.
        if(path.toLowerCase().startsWith("a:/")){
            path = rootNames[rootIndex]+path.substring(3);
        }
        return path;
    }

    /**
     * Makes each missing ancestor folder of conn's URL, then the target itself as a folder or a
     * file depending on directory. Each ancestor gets its own short-lived connection, which is
     * closed before the next one is opened.
     */
    private static void createWithParents(FileConnection conn, boolean directory) throws IOException {

        // skip the root directory, which follows "file:///"
        int index = conn.getURL().indexOf('/', 8);

        // Stops at the last '/', so the final name is made after the loop, a folder with mkdir and a
        // file with create; a URL ending in '/' also makes that folder itself in the loop.
        while((index = conn.getURL().indexOf('/', index+1)) != -1){
            final FileConnection dirConn = (FileConnection)Connector.open(conn.getURL().substring(0, index+1));
            // Folders that already exist are left alone, so only missing levels are made.
            if(!dirConn.exists()){
                dirConn.mkdir();
            }
            dirConn.close();
        }

        if(directory){
            conn.mkdir();
        }else{
            conn.create();
        }

    }

}
