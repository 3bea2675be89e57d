/*
 * Error consumer that discards every Throwable it is given.
 */
package com.fenreria.sdk.cache;

import io.reactivex.functions.Consumer;

class ErrorIgnoringConsumer implements Consumer<Throwable> {

  @Override public void accept(Throwable throwable) {
  }
}
