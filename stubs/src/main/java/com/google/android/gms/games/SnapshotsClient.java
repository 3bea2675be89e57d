// Stand-in for Play Games Services v2's SnapshotsClient: each saved game is a file named by the
// snapshot's unique name; contents are written only when the snapshot is committed.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class SnapshotsClient {
    private final File dir;

    SnapshotsClient(File dir) {
        this.dir = dir;
    }

    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound) {
        File file = new File(dir, uniqueName);
        try {
            if (!file.exists()) {
                if (!createIfNotFound) {
                    return Tasks.forException(new IOException("Snapshot not found: " + uniqueName));
                }
                return Tasks.forResult(new DataOrConflict<>(new Snapshot(new SnapshotMetadata(uniqueName), new byte[0])));
            }
            byte[] data = Files.readAllBytes(file.toPath());
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(new SnapshotMetadata(uniqueName), data)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * This stub ignores the metadata change, so the description is never saved. Play Games applies
     * the change to the saved game's metadata.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        File file = new File(dir, snapshot.getMetadata().getUniqueName());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return Tasks.forException(new IOException("Cannot create " + dir));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(snapshot.getMetadata());
    }

    /**
     * This stub ignores forceReload, lists the folder every time and never marks the result stale.
     * Play Games can answer from its local cache unless a reload is forced.
     */
    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        List<SnapshotMetadata> list = new ArrayList<>();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                list.add(new SnapshotMetadata(name));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new SnapshotMetadataBuffer(list), false));
    }

    public static final class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        /** Saved games here live in one place, so there is never a conflict. */
        public boolean isConflict() {
            return false;
        }

        public SnapshotConflict getConflict() {
            return null;
        }

        public T getData() {
            return data;
        }
    }

    public static final class SnapshotConflict {
        private final Snapshot snapshot;

        SnapshotConflict(Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }
    }
}
