/*
 * Observable source that adds a URL to TrackerStore's known list, so later sendTrackers calls skip
 * it, and then trims that list. It emits nothing.
 */
package com.fenreria.sdk.cache;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class AddTrackerSource implements ObservableOnSubscribe<Void> {

  private final TrackerStore store;
  private final String url;

  AddTrackerSource(TrackerStore store, String url) {
    this.store = store;
    this.url = url;
  }

  @Override public void subscribe(ObservableEmitter<Void> emitter) {

    store.knownTrackers.add(url);

    TrackerStore.trimKnownTrackers(store);
  }
}
