// Stand-in for the AppLovin MAX SDK's MaxError: a code from MAX's documented error codes and a message.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
