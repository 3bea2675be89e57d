/*
 * Empties TrackerStore's pending list and emits an empty array, which TrackerSaver writes so the
 * saved failed-tracker file is emptied too.
 */
package com.fenreria.sdk.cache;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ClearTrackersSource implements ObservableOnSubscribe<String[]> {


  ClearTrackersSource(TrackerStore store) {
    this.store = store;
  }

  private final TrackerStore store;

  @Override public void subscribe(ObservableEmitter<String[]> emitter) {
    store.pendingUrls.clear();
    emitter.onNext(new String[0]);
    emitter.onComplete();
  }
}
