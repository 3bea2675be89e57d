package com.fenreria.sdk.cache;

import d.a.d_2;

/**
 * Records the URL as known, then applies the size limit.
 */
class AddTrackerSource implements d_2<Void> {

  private final TrackerStore store;
  private final String url;

  AddTrackerSource(TrackerStore store, String url) {
    this.store = store;
    this.url = url;
  }

  @Override public void a(d.a.c_2<Void> emitter) {

    store.knownTrackers.add(url);

    TrackerStore.trimKnownTrackers(store);
  }
}
