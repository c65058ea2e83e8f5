// Stand-in for the Facebook login SDK (com.facebook): sign-in services are not rebuilt here. Written
// from SocialLoginActivity and AccountActivity: a tap on the LoginButton completes a sign-in at once
// with a generated access token, so the app's own code runs on.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.UUID;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Signs in with a new generated token. */
    public LoginResult logIn() {
        return new LoginResult(new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", "")));
    }

    /** The stand-in keeps no session, so there is nothing to forget. */
    public void logOut() {
    }
}
