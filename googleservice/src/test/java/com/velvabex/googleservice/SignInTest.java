/*
 * Checks the sign-in callbacks: silent sign-in fails before the player has signed in, and succeeds
 * after signIn().
 */
package com.velvabex.googleservice;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class SignInTest extends GameTest {
    @Test
    public void silentSignInFailsUntilThePlayerSignsInAndSignOutIsReported() {
        start();
        takeJs();
        GSSDK.signInSilently();
        idle();
        GSSDK.signIn();
        idle();
        GSSDK.signInSilently();
        idle();
        // signOut is not followed by idle(), so its callback is sent during the call.
        GSSDK.signOut();
        assertEquals(Arrays.asList("AppProxy.onSignInFailed('')", "AppProxy.onSignIn()", "AppProxy.onSignIn()",
                "AppProxy.onSignOut()"), takeJs());
    }
}
