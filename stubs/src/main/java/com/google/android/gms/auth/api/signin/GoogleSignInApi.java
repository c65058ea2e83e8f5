// Stand-in for Google sign-in (com.google.android.gms.auth, play-services-auth): sign-in services are
// not rebuilt here. Written from SocialLoginActivity; only the classes that the served
// play-services-base / -basement / -tasks AARs (brought by firebase-messaging) lack are written, the
// rest (GoogleApiClient, GoogleSignInOptions, GoogleSignInAccount, ApiException, Task ...) are real.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** The sign-in screen is not rebuilt: nothing answers this intent, the host or a test hands the result back. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }
}
