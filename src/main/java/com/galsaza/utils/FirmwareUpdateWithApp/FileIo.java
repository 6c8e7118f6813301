/*
 * Static file helpers for the firmware download code: readFile loads a whole file into memory,
 * writeFile replaces a file's content with a string, and deleteFile passes a non-null file to
 * CrashFileUtils. I/O errors are printed and swallowed, not thrown.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class FileIo {
    public static ReentrantLock fileLock = new ReentrantLock();
    /**
     * FirmwareDownloadService holds this monitor while it reads or rewrites the download record,
     * so the worker loop and completion handling don't interleave.
     */
    public static Object syncLock = new Object();

    /**
     * Copies the file in 1024-byte chunks into a growing buffer. If the file is missing or a read
     * fails, it returns an empty array, never null, so callers decoding the result get an empty
     * string.
     */
    public static byte[] readFile(String fullPath) {
        try {
            BufferedInputStream bis = new BufferedInputStream( new FileInputStream( fullPath ) );
            ByteArrayOutputStream bos = new ByteArrayOutputStream( 1024 );

            int numRead;
            byte[] nBuffer = new byte[1024];
            while ( ( numRead = bis.read( nBuffer ) ) != -1 ) {
                bos.write( nBuffer, 0, numRead );
            }

            bis.close();
            byte[] data = bos.toByteArray();
            bos.close();
            return data;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new byte[0];
    }

    /**
     * FileWriter opened without the append flag truncates the file first, so the old content is
     * replaced.
     */
    public static void writeFile(String string, String fullPath) {
        try {
            FileWriter writer = new FileWriter( fullPath );
            writer.write( string, 0 , string.length() );
            writer.flush();
            writer.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(File file) {
        if ( file == null ) {
            return;
        }

        com.galsaza.action.log.crash.CrashFileUtils.deleteFile( file );
    }

}
