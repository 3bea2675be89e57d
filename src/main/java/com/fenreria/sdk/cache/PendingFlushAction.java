package com.fenreria.sdk.cache;

/**
 * Flushes again only while URLs remain pending; an empty list does nothing.
 */
class PendingFlushAction implements d.a.p.a_2 {

  private final TrackerStore store;

  PendingFlushAction(TrackerStore store) {
    this.store = store;
  }

  @Override public void run() {
    if (store.pendingUrls.size() > 0) {
      store.flushPending();
    }
  }
}
