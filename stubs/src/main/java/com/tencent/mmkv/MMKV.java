/*
 * Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv), whose AAR holds only Android
 * native libraries that a JVM cannot load. Only the members the SDK calls are here. Values are
 * kept in memory and written through to a properties file under the app's files dir, so they
 * survive a restart of the process the way MMKV's memory-mapped file does.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {
    private static String rootDir;
    private static MMKV defaultInstance;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    /** Sets the root folder (files/mmkv) and returns its path. */
    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        if (!dir.getAbsolutePath().equals(rootDir)) {
            defaultInstance = null;
        }
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
        }
        return defaultInstance;
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public synchronized long count() {
        return values.size();
    }

    /** Writes the store to its file. */
    public synchronized void sync() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    private synchronized boolean put(String key, String value) {
        values.setProperty(key, value);
        sync();
        return true;
    }

    public boolean putString(String key, String value) {
        return put(key, value);
    }

    public boolean putInt(String key, int value) {
        return put(key, Integer.toString(value));
    }

    public boolean putLong(String key, long value) {
        return put(key, Long.toString(value));
    }

    public boolean putBoolean(String key, boolean value) {
        return put(key, Boolean.toString(value));
    }

    public synchronized String getString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public synchronized int getInt(String key, int defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public synchronized long getLong(String key, long defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
