// Stand-in for the Facebook login SDK (com.facebook): sign-in services are not rebuilt here. Written
// from SocialLoginActivity and AccountActivity: a tap on the LoginButton completes a sign-in at once
// with a generated access token, so the app's own code runs on.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
