/*
 * Consumer that writes the given URL array to the failed-tracker file through
 * TrackerStore.saveFailedTrackers, replacing the file's content.
 */
package com.fenreria.sdk.cache;

import io.reactivex.functions.Consumer;

class ThreadLoggingSaver implements Consumer<String[]> {

  private final TrackerStore store;

  ThreadLoggingSaver(TrackerStore store) {
    this.store = store;
  }

  @Override public void accept(String[] urls) {
    TrackerStore.saveFailedTrackers(store,urls);
  }
}
