/*
 * Persists the emitted URL array as the failed-tracker file through saveFailedTrackers,
 * overwriting what was there.
 */
package com.fenreria.sdk.cache;

import io.reactivex.functions.Consumer;

class TrackerSaver implements Consumer<String[]> {

  private final TrackerStore store;

  TrackerSaver(TrackerStore store) {
    this.store = store;
  }

  @Override public void accept(String[] urls) {

    TrackerStore.saveFailedTrackers(store, urls);
  }
}
