// Stand-in for the Twitter kit (com.twitter.sdk.android.core): sign-in services are not rebuilt here.
// Written from SocialLoginActivity: a tap on the TwitterLoginButton completes a sign-in at once with a
// session holding a generated token and secret, so the app's own code runs on.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
