/*
 * On completion, flushes TrackerStore's pending URLs if any remain; nothing happens when the list
 * is empty.
 */
package com.fenreria.sdk.cache;

import io.reactivex.functions.Action;

class PendingFlushAction implements Action {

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
