package com.fenreria.sdk.cache;

/**
 * Discards the values it is given.
 */
class IgnoreResultConsumer implements d.a.p.c_2<String[]> {

  @Override public void accept(String[] strings) {
  }
}
