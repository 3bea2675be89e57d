// Stand-in for Play Games Services' SnapshotMetadataBuffer: the listed saved games.
package com.google.android.gms.games.snapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
    private final List<SnapshotMetadata> list;

    /**
     * The buffer is a copied list here. The Play Games buffer is a data buffer that must be
     * released.
     */
    public SnapshotMetadataBuffer(List<SnapshotMetadata> list) {
        this.list = new ArrayList<>(list);
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return list.iterator();
    }
}
