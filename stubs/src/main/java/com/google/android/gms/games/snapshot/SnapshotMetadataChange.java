// Stand-in for Play Games Services' SnapshotMetadataChange (the description is not kept).
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    private SnapshotMetadataChange() {
    }

    public static final class Builder {
        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
