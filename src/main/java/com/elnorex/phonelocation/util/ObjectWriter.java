package com.elnorex.phonelocation.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Objects serialized in files of the app's files directory, one file per key.
 */
public class ObjectWriter {

    /**
     * The object stored under key, or null when there is none (or it cannot be read).
     */
    public static Object read(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
