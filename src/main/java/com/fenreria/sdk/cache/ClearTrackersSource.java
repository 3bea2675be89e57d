package com.fenreria.sdk.cache;

import d.a.d_2;

/**
 * Empties the pending list and passes an empty array, so the stored file is overwritten with no
 * URLs.
 */
class ClearTrackersSource implements d_2<String[]> {


  ClearTrackersSource(TrackerStore store) {
    this.store = store;
  }

  private final TrackerStore store;

  @Override public void a(d.a.c_2<String[]> emitter) {
    store.pendingUrls.clear();
    emitter.d(new String[0]);
    emitter.onComplete();
  }
}
