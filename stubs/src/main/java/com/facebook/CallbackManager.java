// Stand-in for the Facebook login SDK (com.facebook): sign-in services are not rebuilt here. Written
// from SocialLoginActivity and AccountActivity: a tap on the LoginButton completes a sign-in at once
// with a generated access token, so the app's own code runs on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns whether the result belonged to a Facebook sign-in; this stand-in never leaves one open. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
