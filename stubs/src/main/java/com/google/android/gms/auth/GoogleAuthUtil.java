// Stand-in for Google sign-in (com.google.android.gms.auth, play-services-auth): sign-in services are
// not rebuilt here. Written from SocialLoginActivity; only the classes that the served
// play-services-base / -basement / -tasks AARs (brought by firebase-messaging) lack are written, the
// rest (GoogleApiClient, GoogleSignInOptions, GoogleSignInAccount, ApiException, Task ...) are real.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** An OAuth access token for the account and scope: here a new generated one. */
    public static String getToken(Context context, Account account, String scope) {
        if (account == null) throw new IllegalArgumentException("Account cannot be null");
        return "ya29." + UUID.randomUUID().toString().replace("-", "");
    }
}
