// Stand-in for Play Games Services' SnapshotMetadata.
package com.google.android.gms.games.snapshot;

/**
 * This stub keeps only the unique name, unlike the Play Games metadata.
 */
public final class SnapshotMetadata {
    private final String uniqueName;

    public SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }
}
