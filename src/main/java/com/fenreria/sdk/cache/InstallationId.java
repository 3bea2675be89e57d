/*
 * Gives each app installation a stable random id. The first call writes a random UUID to a file in
 * the app's private files directory, and later calls read it back. The method is synchronized on
 * the class so two first calls cannot write different ids, and any failure yields null.
 */
package com.fenreria.sdk.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    public static synchronized String getInstallationId(Context context) {
        String id;
        File installation = new File(context.getFilesDir(), "INSTALLATION_UUID");
        try {
            if (!installation.exists()) {
                id = UUID.randomUUID().toString();
                try (FileOutputStream out = new FileOutputStream(installation)) {
                    out.write(id.getBytes());
                } catch (IOException e) {
                    // No empty id file stays behind, so a later call writes a new id.
                    installation.delete();
                    throw e;
                }
            } else {
                id = readFileText(installation);
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String readFileText(File installation) throws IOException {
        RandomAccessFile file = new RandomAccessFile(installation, "r");
        // Reads the whole file; the id was written as the UUID string's bytes, so it comes back
        // unchanged.
        byte[] bytes = new byte[(int) file.length()];
        file.readFully(bytes);
        file.close();
        return new String(bytes);
    }
}
