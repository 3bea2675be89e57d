/*
 * Collects log lines in an in-memory buffer and moves them in batches through two tables keyed by
 * the current millis, a colon and the batch length. archived holds flushed batches, and pending
 * holds batches claimed for reading or removal. claim moves a key from archived to pending, resume
 * moves it back, and read and remove act only on pending. append flushes and starts an upload once
 * the buffer passes 10 KB.
 */
package com.fenreria.sdk;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class LogStore implements StatsReporter.StatsStore {

    private StringBuffer buffer = new StringBuffer();
    private Hashtable<String, String> archived = new Hashtable<>();
    private Hashtable<String, String> pending = new Hashtable<>();

    public List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        for (Enumeration<String> en = archived.keys(); en.hasMoreElements(); ) {
            keys.add(en.nextElement());
        }
        return keys;
    }

    @Override
    public boolean resume(String key) {
        String val = pending.remove(key);
        if (val != null) {
            archived.put(key, val);
            return true;
        }
        return false;
    }

    @Override
    public boolean claim(String key) {
        String val = archived.remove(key);
        if (val != null) {
            pending.put(key, val);
            return true;
        }
        return false;
    }

    @Override
    public String read(String key) {
        return pending.get(key);
    }

    @Override
    public boolean remove(String key) {
        return pending.remove(key) != null;
    }


    private static final long MAX_BUFFER_SIZE = 1024 * 10;

    /**
     * The size is checked before adding, so the buffer can pass 10240 characters by one entry; at
     * 10241 characters the next append flushes first.
     */
    public synchronized boolean append(String content) {
        if (buffer.length() > MAX_BUFFER_SIZE) {
            flushBuffer();
            StatsReporter.startUpload();
        }
        if (buffer.length() > 0) {
            buffer.append("\n");
        }
        buffer.append(content);

        return true;
    }

    public boolean flushBuffer() {
        if (buffer.length() <= 0) {
            return false;
        }
        String data = buffer.toString();
        buffer.delete(0, buffer.length());
        String key = System.currentTimeMillis() + ":" + data.length();
        archived.put(key, data);
        return true;
    }

}
