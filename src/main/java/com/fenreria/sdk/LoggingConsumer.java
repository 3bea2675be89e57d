/*
 * Receives each [resource url, cache path] pair from the offline loader and reads the pair only
 * when it has exactly two entries.
 */
package com.fenreria.sdk;

import io.reactivex.functions.Consumer;

class LoggingConsumer implements Consumer<String[]> {
    @Override
    public void accept(String[] result) throws Exception {
        if (result.length == 2) {
            String resourceUrl = result[0];
            String cachePath = result[1];
            String threadName = Thread.currentThread().getName();
        }
    }
}
