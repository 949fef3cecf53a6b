/*
 * Provides an identifier for this install. The first call writes a random UUID to a file in the
 * app's private files directory, and every call then reads that file back in full. The method is
 * synchronized, so two callers in the process cannot both find the file missing and write
 * different ids.
 */
package com.tapadoo.mydublinbus.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made on first use and kept in the app's files, so it lasts until the app is removed.
 */
public class Installation {

    public static synchronized String getInstallationId(Context context) {
        File file = new File(context.getFilesDir(), "INSTALLATION");
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(UUID.randomUUID().toString().getBytes());
                out.close();
            }
            RandomAccessFile in = new RandomAccessFile(file, "r");
            // Reads the whole file, so the result is exactly the bytes written: a 36-character
            // UUID string.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            return new String(bytes);
        } catch (IOException e) {
            // I/O failures surface as unchecked exceptions, so callers need no catch.
            throw new RuntimeException(e);
        }
    }
}
