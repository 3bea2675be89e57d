package com.fenreria.sdk.cache;

import d.a.d_2;

/**
 * Drops one URL from the pending list. The remaining list is passed on only if the URL was
 * present; completion is signalled either way.
 */
class RemoveTrackerSource implements d_2<String[]> {

  private final TrackerStore store;

  private final String url;

  RemoveTrackerSource(TrackerStore store, String url) {
    this.store = store;
    this.url = url;
  }

  @Override public void a(d.a.c_2<String[]> emitter) {
    if (store.pendingUrls.contains(url)) {

      store.pendingUrls.remove(url);
      store.pendingUrls.size();
      emitter.d(store.pendingUrls.toArray(new String[store.pendingUrls.size()]));
    }
    emitter.onComplete();
  }
}
