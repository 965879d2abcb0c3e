package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Platform file back end used by FileUtil. Paths are strings; directory listings are joined by
 * FileUtil as src plus name, so names returned are relative.
 */
public abstract class FileStore {

    // копирование файла или папки
    public abstract void copy(String src, String dst) throws IOException;

    // переименование файла или папки
    public abstract void rename(String path, String name) throws IOException;

    // перемещение файла или папки
    public abstract void move(String path, String name) throws IOException;

    // удаление файла или папки
    public abstract void delete(String path) throws IOException;

    // создание папки
    public abstract void createDirectory(String path) throws IOException;

    // создание файла
    public abstract void createFile(String path) throws IOException;

    // изменение скрытности файла или директории
    public abstract void setHidden(String path, boolean mode) throws IOException;

    // изменение прав доступа к файлу или директории
    public abstract void setReadOnly(String path, boolean readOnly) throws IOException;

    // изменение признака системы к файлу или директории
    public abstract void setSystem(String path, boolean sys) throws IOException;

    // определяет, существует ли файл или директория
    public abstract boolean exists(String path) throws IOException;

    // определяет, скрыт ли файл или директория
    public abstract boolean isHidden(String path) throws IOException;

    // определяет, доступен ли файл или директория на чтение
    public abstract boolean canRead(String path) throws IOException;

    // определяет, доступен ли файл или директория на запись
    public abstract boolean canWrite(String path) throws IOException;

    // определяет, является ли путь директорией
    public abstract boolean isDirectory(String path) throws IOException;

    // изменение размера файла
    public abstract void setSize(String path, int size) throws IOException;

    // получение даты последней модификации файла или директории
    public abstract long getLastModified(String path) throws IOException;
  
    // получение размера файла
    public abstract int getSize(String path) throws IOException;

    // получение размера свободного места
    public abstract int getFreeSpace(String path) throws IOException;

    // получение размера используемого места
    public abstract int getUsedSpace(String path) throws IOException;

    // возвращает список файлов или папок в заданной папке
    public abstract String[] list(String path) throws IOException;
    
    // возвращает список совпадающих по маске файлов или каталогов
    public abstract String[] findFiles(String rootPath, String mask, boolean filesFirst) throws IOException;

    // размер файла или сумма размеров файлов в папке
    public abstract int getDepth(String path) throws IOException;

    // открывает файл для чтения
    public abstract DataInputStream openInput(String path) throws IOException;

    // открывает или создаёт файл для записи
    public abstract DataOutputStream openOutput(String path) throws IOException;
 
    // возвращает список устройств в корне
    public abstract String[] listRoots() throws IOException;
    
    // возвращает канонический путь
    public abstract String getCanonicalPath(String path) throws IOException;
 
    // считывает байты файла
    public abstract byte[] readBytes(String path) throws IOException;

    // записывает байты в файл
    public abstract void writeBytes(String path, byte[] data) throws IOException;  
}
