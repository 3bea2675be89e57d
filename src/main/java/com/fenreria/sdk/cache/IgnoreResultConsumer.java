/*
 * Consumer that discards the emitted URL array, leaving only side effects.
 */
package com.fenreria.sdk.cache;

import io.reactivex.functions.Consumer;

class IgnoreResultConsumer implements Consumer<String[]> {

  @Override public void accept(String[] strings) {
  }
}
