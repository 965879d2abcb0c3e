/*
 * Stand-in for the Siemens phone API (com.siemens.mp.io.file.FileConnection), which no registry
 * serves. It has the members of the JSR-75 FileConnection, which MicroEmulator serves.
 */
package com.siemens.mp.io.file;

public interface FileConnection extends javax.microedition.io.file.FileConnection {
}
