/*
 * Disk-backed stats store. Messages are appended to a store file; once that file grows past 10240
 * bytes, every file in the directory ending in store.txt is renamed to a free upload_N.txt slot
 * and StatsReporter.startUpload is triggered. At most 20 upload files are kept. An uploader lists
 * them with listUploadFiles and reserves one with claim, which renames it to name.tmp. read and
 * remove act on that .tmp copy, and resume puts it back.
 */
package com.fenreria.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class DiskLogStorage implements StatsReporter.StatsStore {
    /**
     * A null value disables everything: each instance method returns false, null or an empty list.
     */
    private String storePath;
    /**
     * Full path of the active log file, built once in the constructor.
     */
    private String storeFile;

    public boolean insertLog(int type, String message) {
        if (this.storePath == null) {
            Log.e("Stats DiskLog", "insertLog error: mStorePath is null");
            return false;
        }

        File currentFile = new File(this.storeFile);
        // Example: a 10241-byte file is rotated before this write, so the message starts a new
        // file, while a 10240-byte file is still appended to.
        if (currentFile.exists() && currentFile.length() > 10240L) {
            String.format("%s length is %d > %d, startUpload", currentFile.getName(), currentFile.length(), 10240L);
            this.rotateStoreFiles();
            StatsReporter.startUpload();
        }

        // After a rotation the path no longer exists, so the file is created here. A directory at
        // that path makes createNewFile return false, and so does this method.
        if (!currentFile.exists() || currentFile.isDirectory()) {
            try {
                if (!currentFile.createNewFile()) {
                    return false;
                }
            } catch (IOException iOException) {
                iOException.printStackTrace();
                return false;
            }
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(currentFile, true);
            OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
            // A newline goes before every message except the first, so the file never ends with a
            // newline.
            if (currentFile.length() != 0) {
                writer.write("\n");
            }
            writer.write(message);
            writer.flush();
            writer.close();
            return true;
        } catch (IOException e) {
            Log.e("Stats DiskLog", e.getMessage());
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("Stats DiskLog", e.getMessage());
                }
            }
        }
    }

    /**
     * Renames every file in storePath ending in store.txt to the next free upload slot. This
     * includes files of other instances sharing the directory, not only this one. Returns true if
     * at least one rename succeeded; an exception is printed and the result so far is returned.
     */
    public boolean rotateStoreFiles() {
        if (this.storePath == null) {
            return false;
        }
        boolean result = false;

        try {
            final List<File> storeFiles = this.listStoreFiles();
            for (File file : storeFiles) {
                boolean renamed;
                if (this.storePath == null) {
                    renamed = false;
                } else if (file.exists()) {
                    File uploadFile;
                    uploadFile = DiskLogStorage.nextUploadFile(this.storePath);
                    file.getName();
                    uploadFile.getName();
                    renamed = file.renameTo(uploadFile);
                } else {
                    renamed = false;
                }

                if (renamed) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * With the default name the file is storePath/store.txt. Otherwise it is
     * storePath/name_store.txt, e.g. name events gives events_store.txt.
     */
    public DiskLogStorage(boolean useDefaultName, String name, String storePath) {
        StringBuilder stringBuilder;
        String separator;
        this.storePath = storePath;
        if (useDefaultName) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(this.storePath);
            separator = File.separator;
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append(this.storePath);
            stringBuilder.append(File.separator);
            stringBuilder.append(name);
            separator = "_";
        }
        stringBuilder.append(separator);
        stringBuilder.append("store.txt");
        this.storeFile = stringBuilder.toString();
    }

    private List<File> listStoreFiles() {
        if (this.storePath == null) {
            return new ArrayList<>();
        }
        File dir = new File(this.storePath);
        List<File> storeFiles = new ArrayList<>();
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (!file.getName().endsWith("store.txt")) {
                    continue;
                }
                storeFiles.add(file);
            }
        }
        return storeFiles;
    }

    /**
     * Returns the first of upload_0.txt to upload_19.txt that does not exist. When all 20 exist,
     * it frees a slot and returns upload_19.txt, so the count never goes above 20.
     */
    private static File nextUploadFile(String dir) {
        File file = null;
        for (int index = 0; index < 20; index++) {
            String name = String.format("%s_%d.txt", "upload", index);
            File candidate = new File(dir + File.separator + name);
            if (!candidate.exists()) {
                file = candidate;
                break;
            }
        }
        if (file == null) {
            // All slots are taken: drop the oldest file and shift the others down by one
            new File(dir + File.separator + String.format("%s_%d.txt", "upload", 0)).delete();
            int index = 1;
            while (index < 20) {
                String name = String.format("%s_%d.txt", "upload", index);
                File source = new File(dir + File.separator + name);
                String previousName = String.format("%s_%d.txt", "upload", index - 1);
                File target = new File(dir + File.separator + previousName);
                // A failed rename is only logged, and the loop goes on with the next slot.
                if (source.exists() && !source.renameTo(target)) {
                    Log.e("Stats DiskLog", "rename: " + name + " failed.");
                }
                ++index;
            }
            file = new File(dir + File.separator + String.format("%s_%d.txt", "upload", 19));
        }
        return file;
    }

    @Override
    public boolean resume(String name) {
        boolean renamed = false;
        if (this.storePath == null) {
            return renamed;
        }
        String path = this.storePath + File.separator + name;
        File file = new File(path);
        File tmpFile = new File(path + ".tmp");
        renamed = tmpFile.renameTo(file);
        if (!renamed) {
            File uploadFile = DiskLogStorage.nextUploadFile(this.storePath);
            renamed = tmpFile.renameTo(uploadFile);
            uploadFile.getName();
        }
        return renamed;
    }

    @Override
    public boolean claim(String name) {
        boolean renamed = false;
        if (this.storePath == null) {
            return renamed;
        }
        String path = this.storePath + File.separator + name;
        File file = new File(path);
        File tmpFile = new File(path + ".tmp");
        renamed = file.renameTo(tmpFile);
        return renamed;
    }

    @Override
    public String read(String name) {
        String content = null;
        if (this.storePath == null) {
            return content;
        }
        String path = this.storePath + File.separator + name;
        File tmpFile = new File(path + ".tmp");
        try {
            content = SdkUtils.readFileToString(tmpFile, Charset.defaultCharset());
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return content;
    }

    /**
     * Returns bare file names that start with upload and do not end in .tmp, so claimed files are
     * left out.
     */
    public List<String> listUploadFiles() {
        File[] files;
        if (this.storePath == null) {
            return new ArrayList<String>();
        }
        File dir = new File(this.storePath);
        ArrayList<String> names = new ArrayList<String>();
        if (dir.exists() && (files = dir.listFiles()) != null) {
            for (File file : files) {
                if (file.getName().startsWith("upload") && !file.getName().endsWith(".tmp")) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    /**
     * Removes only the .tmp copy, so call it after claim.
     */
    @Override
    public boolean remove(String name) {
        boolean deleted = false;
        if (this.storePath == null) {
            return deleted;
        }
        String path = this.storePath + File.separator + name;
        File tmpFile = new File(path + ".tmp");
        deleted = tmpFile.delete();
        return deleted;
    }
}
