// Stand-in for Google sign-in (com.google.android.gms.auth, play-services-auth): sign-in services are
// not rebuilt here. Written from SocialLoginActivity; only the classes that the served
// play-services-base / -basement / -tasks AARs (brought by firebase-messaging) lack are written, the
// rest (GoogleApiClient, GoogleSignInOptions, GoogleSignInAccount, ApiException, Task ...) are real.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.UUID;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /** No result data (a cancelled sign-in) fails with ApiException; any data signs in a new generated account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        String id = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        String email = "user" + id + "@gmail.com";
        // Same-package access to the served class's constructor: (versionCode, id, idToken, email,
        // displayName, photoUrl, serverAuthCode, expiration, obfuscatedId, scopes, givenName, familyName).
        return Tasks.forResult(new GoogleSignInAccount(3, id, null, email, email, null, null,
                Long.MAX_VALUE / 1000, id, new ArrayList<Scope>(), null, null));
    }
}
