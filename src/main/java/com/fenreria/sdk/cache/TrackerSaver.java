package com.fenreria.sdk.cache;

/**
 * Writes the given URL array over the stored failed-tracker file.
 */
class TrackerSaver implements d.a.p.c_2<String[]> {

  private final TrackerStore store;

  TrackerSaver(TrackerStore store) {
    this.store = store;
  }

  @Override public void accept(String[] urls) {

    TrackerStore.saveFailedTrackers(store, urls);
  }
}
