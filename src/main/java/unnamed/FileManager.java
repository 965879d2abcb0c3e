package unnamed;

import com.siemens.mp.io.file.FileConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * Has no fields, so every call stands alone and opens its own connections.
 */
public final class FileManager extends FileStore {

    public final void copy(String from, String to) throws IOException {

        // The source is opened read-only and checked first, so a missing source returns before the
        // target is opened or touched.
        FileConnection in = (FileConnection) Connector.open("file:///"+normalizePath(from), Connector.READ);
        if(!in.exists()){
            in.close();
            return;
        }
        FileConnection out = (FileConnection)Connector.open("file:///"+normalizePath(to), Connector.WRITE);

        try {

            // The target must exist before its output stream is opened.
            if(out.exists()) out.delete();
            out.create();

            InputStream inStream = in.openInputStream();
            OutputStream outStream = out.openOutputStream();

            // The byte count copied is what available() reports up front; for example, 10000 bytes
            // takes three reads of 4096, 4096 and 1808, and a report of 0 copies nothing.
            int length = inStream.available();
            byte[] data = new byte[4*1024];

            while(length > 0){
                // each chunk writes the bytes that were read
                final int len = inStream.read(data, 0, Math.min(length, data.length));
                // A negative count means end of stream and stops the loop even while length is
                // still positive.
                if(len < 0) break;
                outStream.write(data, 0, len);
                length -= len;
            }

            // An IOException inside the try skips these closes and reaches the caller, but both
            // connections are still closed below.
            inStream.close();
            outStream.close();

        } finally {
            in.close();
            out.close();
        }

    }


    public final void append(String dst, String data) throws IOException {

        // Opened READ_WRITE because the same connection supplies both the input and the output
        // stream.
        FileConnection dest = (FileConnection) Connector.open("file:///"+normalizePath(dst), Connector.READ_WRITE);

        try {

            InputStream in = dest.openInputStream();
            OutputStream out = dest.openOutputStream();

            // The loop moves the existing bytes from the input stream to the output stream before
            // the string is written, so the string follows as many bytes as available() reported.
            int length = in.available();
            byte[] buffer = new byte[4*1024];

            while(length > 0){
                final int len = in.read(buffer, 0, Math.min(length, buffer.length));
                if(len < 0) break;
                out.write(buffer, 0, len);
                length -= len;
            }

            // getBytes uses the platform default encoding.
            out.write(data.getBytes());

            in.close();
            out.close();

        } finally {
            dest.close();
        }

    }


    /**
     * Only path goes through normalizePath, and name reaches rename unchanged.
     */
    public final void rename(String path, String name) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(path));
        try {
            fc.rename(name);
        } finally {
            fc.close();
        }
    }


    /**
     * to reaches rename as given, without normalizePath.
     */
    public final void move(String from, String to) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(from));
        try {
            fc.rename(to);
        } finally {
            fc.close();
        }
    }


    /**
     * An IOException from opening or deleting is dropped, so the caller cannot tell whether the
     * file was removed.
     */
    public final void delete(String fileName){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
            fc.delete();
            fc.close();
        } catch (IOException e) {
        }
    }


    public final void createDirectory(String dirName){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(dirName));
            fc.mkdir();
            fc.close();
        } catch (IOException e) {
        }
    }


    /**
     * Calls create, so this creates a file, while createDirectory above calls mkdir.
     */
    public final void createFile(String fileName){
        try {
            FileConnection fc = (FileConnection)Connector.open("file:///"+normalizePath(fileName));
            fc.create();
            fc.close();
        } catch (IOException e) {
        }
    }


    public final void setHidden(String fileName, boolean state){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
            fc.setHidden(state);
            fc.close();
        } catch (IOException e) {
        }
    }


    /**
     * A read-only file is one that cannot be written: true clears the writable flag.
     */
    public final void setReadOnly(String fileName, boolean state){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
            fc.setWritable(!state);
            fc.close();
        } catch (IOException e) {
        }
    }


    public final void setSystem(String fileName, boolean state){
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
            fc.setWritable(state);
            fc.close();
        } catch (IOException e) {
        }
    }


    public final boolean exists(String fileName) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
        boolean ret = fc.exists();
        fc.close();
        return ret;
    }


    public final boolean isHidden(String fileName) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
        boolean ret = fc.isHidden();
        fc.close();
        return ret;
    }


    public final boolean canRead(String fileName) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
        boolean ret = fc.canRead();
        fc.close();
        return ret;
    }


    public final boolean canWrite(String fileName) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
        boolean ret = fc.canWrite();
        fc.close();
        return ret;
    }


    public final boolean isDirectory(String fileName) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
        boolean ret = fc.isDirectory();
        fc.close();
        return ret;
    }


    /**
     * truncate drops the bytes past newSize.
     */
    public final void setSize(String fileName, int newSize) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
        fc.truncate(newSize);
        fc.close();
    }


    public final long getLastModified(String fileName) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
        long ret = fc.lastModified();
        fc.close();
        return ret;
    }


    /**
     * Returns the file's fileSize, narrowed to int; values above Integer.MAX_VALUE wrap.
     */
    public final int getSize(String fileName) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
        final int ret = (int)fc.fileSize();
        fc.close();
        return ret;
    }


    /**
     * Returns availableSize of the connection's file system, narrowed to int.
     */
    public final int getFreeSpace(String fileName) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
        final int ret = (int)fc.availableSize();
        fc.close();
        return ret;
    }


    public final int getUsedSpace(String fileName) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(fileName));
        // Narrowed to int in the same way as getFreeSpace.
        final int ret = (int)fc.usedSize();
        fc.close();
        return ret;
    }


    public final String[] list(String dirName) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(dirName));
        Enumeration e = fc.list();
        // Starts with 32 slots and grows by 16, then is copied into an array of exactly v.size()
        // entries; an empty directory gives a zero-length array.
        Vector v = new Vector(32, 16);
        while(e.hasMoreElements()){
            v.addElement(e.nextElement());
        }
        fc.close();
        final String[] ret = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }


    public final String[] findFiles(String dirName, String filter, boolean all) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(dirName));
        // filter and all are passed straight to list(filter, all), and the result is collected the
        // same way as in list.
        Enumeration e = fc.list(filter, all);
        Vector v = new Vector(32, 16);
        while(e.hasMoreElements()){
            v.addElement(e.nextElement());
        }
        fc.close();
        final String[] ret = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }


    /**
     * For a directory this returns directorySize(true), otherwise fileSize, both narrowed to int.
     */
    public final int getDepth(String dirName) throws IOException {
        int ret;
        FileConnection fc = (FileConnection) Connector.open("file:///"+normalizePath(dirName));
        if(fc.isDirectory()){
            ret = (int)fc.directorySize(true);
        }else{
            ret = (int)fc.fileSize();
        }
        fc.close();
        return ret;
    }


    /**
     * No FileConnection is kept here, so the caller owns the returned stream and must close it.
     */
    public final DataInputStream openInput(String fileName) throws IOException {
        return Connector.openDataInputStream("file:///"+normalizePath(fileName));
    }


    public final DataOutputStream openOutput(String fileName) throws IOException {
        return Connector.openDataOutputStream("file:///"+normalizePath(fileName));
    }


    /**
     * A fixed list in the digit form that normalizePath produces, e.g. "A:/" becomes "0:/"; the
     * device is not queried.
     */
    public final String[] listRoots(){
        return new String[]{
                "0:/",
                "1:/",
                "3:/",
                "4:/"
        };
    }


    public final String getCanonicalPath(String name){
        // Builds the same URL string that every other method opens.
        return "file:///"+normalizePath(name);
    }

    public final byte[] readBytes(String fileName) throws IOException {
        DataInputStream in = openInput(normalizePath(fileName));

        // Sizes the buffer from available() and reads until it is full.
        byte[] buffer = new byte[in.available()];
        in.readFully(buffer);
        in.close();

        return buffer;
    }

    public final void writeBytes(String fileName, byte[] data) throws IOException {
        // An existing file is deleted and created anew, so none of its old bytes survive past the
        // new data.
        final FileConnection fc = (FileConnection)Connector.open("file:///"+normalizePath(fileName));
        if(fc.exists()){
            fc.delete();
        }
        fc.create();
        try{
            final OutputStream out = fc.openOutputStream();
            out.write(data);
            out.close();
        }finally{
            fc.close();
        }
    }

    /**
     * Maps a leading letter to a digit by its offset from 'A' in either case: "C:/x.txt" gives
     * "2:/x.txt" and "a:/" gives "0:/". Any other first character leaves the path unchanged, and
     * an empty path throws from charAt(0).
     */
    private static String normalizePath(String path) {
        char drive = path.charAt(0);

        if (drive >= 'A' && drive <= 'Z') {
            // A char added to a String concatenates, so the computed digit replaces the first
            // character.
            return (char) ('0' + (drive - 'A')) + path.substring(1);
        } else if (drive >= 'a' && drive <= 'z') {
            return (char) ('0' + (drive - 'a')) + path.substring(1);
        }

        return path;
    }
}
