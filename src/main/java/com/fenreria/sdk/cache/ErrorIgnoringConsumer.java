package com.fenreria.sdk.cache;

/**
 * Swallows errors, so a failed removal chain is silent.
 */
class ErrorIgnoringConsumer implements d.a.p.c_2<Throwable> {

  @Override public void accept(Throwable throwable) {
  }
}
