package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Static facade over one FileStore chosen at class load; every method delegates to it, so the
 * platform file API is decided once per run.
 */
public final class FileUtil {

    private static FileStore store;

    static {
        // Probes run in order and the first class found wins, so the generic file API takes
        // precedence over the two vendor ones.
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            store = new RootFileManager();
        } catch (ClassNotFoundException e1) {
            try {
                Class.forName("com.siemens.mp.io.file.FileConnection");
                store = new FileManager();
            } catch (ClassNotFoundException e2) {
                try {
                    Class.forName("com.siemens.mp.io.File");
                    // If none of the three classes exists, store stays null and every delegating
                    // method below throws NullPointerException.
                    store = new FileSystem();
                } catch (ClassNotFoundException e3) {
                    // работа с файловой системой не поддерживается
                }
            }
        }
    }

    /**
     * Directories are copied by recursing over findFiles results; a file is copied directly.
     */
    public static void copyTree(String src, String dst) throws IOException {
        if (store.isDirectory(src)) {
            String[] list = store.findFiles(src, "*.*", true);
            for(int i = 0; i < list.length; i++) {
                // Names are joined by plain concatenation, so src and dst must end with '/' when
                // they are directories, and returned names must be relative to src.
                copyTree(new StringBuffer().append(src).append(list[i]).toString(), new StringBuffer().append(dst).append(list[i]).toString());
            }
            return;
        }
        store.copy(src, dst);
    }
    
    // переименование файла или папки
    static public void rename(String path, String name) throws IOException {
        store.rename(path, name);
    }

    // перемещение файла или папки
    static public void move(String path, String name) throws IOException {
        store.move(path, name);
    }

    // удаление файла или папки
    static public void delete(String path) throws IOException {
        store.delete(path);
    }

    // создание папки
    static public void createDirectory(String path) throws IOException {
        store.createDirectory(path);
    }

    // создание файла
    public static void createFile(String path) throws IOException {
        store.createFile(path);
    }

    // изменение скрытности файла или директории
    static public void setHidden(String path, boolean mode) throws IOException {
        store.setHidden(path, mode);
    }

    // изменение прав доступа к файлу или директории
    static public void setReadOnly(String path, boolean readOnly) throws IOException {
        store.setReadOnly(path, readOnly);
    }

    // изменение признака системы к файлу или директории
    static public void setSystem(String path, boolean sys) throws IOException {
        store.setSystem(path, sys);
    }

    // определяет, существует ли файл или директория
    static public boolean exists(String path) throws IOException {
        return store.exists(path);
    }

    // определяет, скрыт ли файл или директория
    static public boolean isHidden(String path) throws IOException {
        return store.isHidden(path);
    }

    // определяет, доступен ли файл или директория на чтение
    static public boolean canRead(String path) throws IOException {
        return store.canRead(path);
    }

    // определяет, доступен ли файл или директория на запись
    static public boolean canWrite(String path) throws IOException {
        return store.canWrite(path);
    }

    // определяет, является ли путь директорией
    static public boolean isDirectory(String path) throws IOException {
        return store.isDirectory(path);
    }  
    
    // изменение размера файла
    static public void setSize(String path, int size) throws IOException {
        store.setSize(path, size);
    }    

    // получение даты последней модификации файла или директории
    public static long getLastModified(String path) throws IOException {
        return store.getLastModified(path);
    }
  
    // получение размера файла
    static public int getSize(String path) throws IOException {
        return store.getSize(path);
    }

    // получение размера свободного места
    static public int getFreeSpace(String path) throws IOException {
        return store.getFreeSpace(path);
    }

    // получение размера используемого места
    static public int getUsedSpace(String path) throws IOException {
        return store.getUsedSpace(path);
    }

    // возвращает список файлов или папок в заданной папке
    static public String[] list(String path) throws IOException {
        return store.list(path);
    }
    
    // возвращает список совпадающих по маске файлов или каталогов
    static public String[] findFiles(String rootPath, String mask, boolean filesFirst) throws IOException {
        return store.findFiles(rootPath, mask, filesFirst);
    }

    // размер файла или сумма размеров файлов в папке
    static public int getDepth(String path) throws IOException {
        return store.getDepth(path);
    }

    // открывает файл для чтения
    static public DataInputStream openInput(String path) throws IOException {
        return store.openInput(path);
    }

    // открывает или создаёт файл для записи
    static public DataOutputStream openOutput(String path) throws IOException {
        return store.openOutput(path);
    }
 
    // возвращает путь на уровень вверх
    static public String getParentPath(String path) {
        // Keeps the trailing slash: "a/b/c.txt" gives "a/b/"; a path without '/' gives "".
        return path.substring(0, path.lastIndexOf('/') + 1);
    }
    
    // возвращает имя файла
    static public String getFileName(String path) {
        // Text after the last '/': "a/b/c.txt" gives "c.txt"; a path ending in '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1, path.length());
    }
    
    // возвращает канонический путь
    static public String getCanonicalPath(String path) throws IOException {
        return store.getCanonicalPath(path);
    }   

    // возвращает путь к родительской директории
    static public String getAncestorPath(String path) {

        // слишком короткий путь возвращается без изменений
        if (path.length() < 4)
            return path;
            
        // Searching from length-2 skips a trailing slash, so "a/b/c/" gives "a/b/"; paths shorter
        // than 4 characters are returned unchanged.
        int sep = path.lastIndexOf('/', path.length() - 2);
        return path.substring(0, sep + 1);
    }  
    
    // возвращает список устройств в корне
    static public String[] listRoots() throws IOException {
        return store.listRoots();
    } 
 
    // считывает байты файла
    static public byte[] readBytes(String path) throws IOException {
        return store.readBytes(path);
    }

    // записывает байты в файл
    static public void writeBytes(String path, byte[] data) throws IOException {
        store.writeBytes(path, data);
    }  

    // считывает текст UTF-8 из файла
    static public String readUtf8(String path) throws IOException {
        byte[] data = store.readBytes(path);
        // One char per byte is the upper bound, since every sequence decodes to at most one char.
        char[] buf = new char[data.length];
        
        // преобразуем из UTF-8
        int j = 0;
        for (int i = 0; i < data.length; ) {
            int a = data[i++] & 0xFF;
            // Only one- to three-byte sequences are decoded; four-byte lead bytes and stray
            // continuation bytes each become '?'.
            if (a < 0x80) {
                // ASCII
                buf[j++] = (char) a;
            } else if (a > 0xC0 && a < 0xE0 && i < data.length) {
                // два байта
                int b = data[i++] & 0xFF;
                // Lead byte 0xC0 is excluded by the strict comparison, so it becomes '?'. Example:
                // 0xD0 0x9F gives (0x10<<6)+0x1F = 0x41F.
                buf[j++] = (char) (((a & 0x1F) << 6) + (b & 0x3F));
            } else if (a >= 0xE0 && a < 0xF0 && i < data.length - 1) {
                // три байта
                int b = data[i++] & 0xFF;
                int c = data[i++] & 0xFF;
                // Needs two following bytes; a sequence truncated at the end of data yields '?'
                // for its lead, then its remaining bytes are treated separately.
                buf[j++] = (char) (((a & 0x0F) << 12) + ((b & 0x3F) << 6) + (c & 0x3F));
            } else {
                // неизвестный или неподдерживаемый байт
                buf[j++] = '?';
            }
        }   
        // строка нужного размера в конце
        return new String(buf, 0, j);
    }       
    
    // записывает текст UTF-8 в файл
    static public void writeUtf8(String path, String str) throws IOException {
        char[] chars = str.toCharArray();
        // The buffer starts at 1 KB and grows by 1 KB whenever fewer than 128 bytes are free; each
        // char adds at most 3 bytes, so a write never overruns.
        int len = 1024, pos = 0;
        byte[] buf = new byte[len];
        
        // преобразуем в UTF-8
        for (char c : chars) {
            // Surrogate pairs are encoded as two separate three-byte sequences, not as one
            // four-byte sequence.
            if (c < 0x80) {
                // ASCII
                buf[pos++] = (byte) c;
            } else if (c < 0x800) {             
                // два байта
                buf[pos++] = (byte) (0xC0 + ((c >> 6) & 0x1F));
                buf[pos++] = (byte) (0x80 + (c & 0x3F));
            } else {
                // три байта
                buf[pos++] = (byte) (0xE0 + ((c >> 12) & 0x0F));
                buf[pos++] = (byte) (0x80 + ((c >> 6) & 0x3F));
                buf[pos++] = (byte) (0x80 + (c & 0x3F));
            }
            //если памяти осталось менее 128 байт
            if (len - pos < 128) {
                // увеличим буфер на 1K
                byte[] buf2 = new byte[len += 1024];
                System.arraycopy(buf, 0, buf2, 0, pos);
                buf = buf2;
            }
        }
        // Trimmed to pos so that only encoded bytes are written, not the spare capacity.
        byte[] tmp = new byte[pos];
        System.arraycopy(buf, 0, tmp, 0, pos);
        writeBytes(path, tmp);
    }

}
