package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Platform file back end used by FileUtil. Paths are strings; directory listings are joined by
 * FileUtil as src plus name, so names returned are relative.
 */
public abstract class FileStore {

    // копирование файла или папки
    public abstract void copy(String src, String dst);

    // переименование файла или папки
    public abstract void rename2(String path, String name);

    // перемещение файла или папки
    public abstract void move(String path, String name);

    // удаление файла или папки
    public abstract void delete2(String path);

    // создание папки
    public abstract void createDirectory(String path);

    // создание файла
    public abstract void createFile(String path);

    // изменение скрытности файла или директории
    public abstract void setHidden2(String path, boolean mode);

    // изменение прав доступа к файлу или директории
    public abstract void setReadOnly(String path, boolean readOnly);

    // изменение признака системы к файлу или директории
    public abstract void setSystem(String path, boolean sys);

    // определяет, существует ли файл или директория
    public abstract boolean exists2(String path);

    // определяет, скрыт ли файл или директория
    public abstract boolean isHidden2(String path);

    // определяет, доступен ли файл или директория на чтение
    public abstract boolean canRead2(String path);

    // определяет, доступен ли файл или директория на запись
    public abstract boolean canWrite2(String path);

    // определяет, является ли путь директорией
    public abstract boolean isDirectory2(String path);

    // изменение размера файла
    public abstract void setSize(String path, int size);

    // получение даты последней модификации файла или директории
    public abstract long getLastModified(String path);
  
    // получение размера файла
    public abstract int getSize(String path);

    // получение размера свободного места
    public abstract int getFreeSpace(String path);

    // получение размера используемого места
    public abstract int getUsedSpace(String path);

    // возвращает список файлов или папок в заданной папке
    public abstract String[] list2(String path);
    
    // возвращает список совпадающих по маске файлов или каталогов
    public abstract String[] findFiles(String rootPath, String mask, boolean filesFirst);

    // определяет глубину вложенности директории
    public abstract int getDepth(String path);

    // открывает файл для чтения
    public abstract DataInputStream openInput(String path);

    // открывает или создаёт файл для записи
    public abstract DataOutputStream openOutput(String path);
 
    // возвращает список устройств в корне
    public abstract String[] listRoots();
    
    // возвращает канонический путь
    public abstract String getCanonicalPath(String path);
 
    // считывает байты файла
    public abstract byte[] readBytes(String path);

    // записывает байты в файл
    public abstract void writeBytes(String path, byte[] data);  
}
