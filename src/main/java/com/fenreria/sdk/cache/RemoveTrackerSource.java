/*
 * Removes one URL from TrackerStore's pending list and emits the remaining URLs for saving; if the
 * URL was not pending, it emits nothing. It always completes, so completion actions run either
 * way.
 */
package com.fenreria.sdk.cache;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class RemoveTrackerSource implements ObservableOnSubscribe<String[]> {

  private final TrackerStore store;

  private final String url;

  RemoveTrackerSource(TrackerStore store, String url) {
    this.store = store;
    this.url = url;
  }

  @Override public void subscribe(ObservableEmitter<String[]> emitter) {
    if (store.pendingUrls.contains(url)) {

      store.pendingUrls.remove(url);
      emitter.onNext(store.pendingUrls.toArray(new String[store.pendingUrls.size()]));
    }
    emitter.onComplete();
  }
}
