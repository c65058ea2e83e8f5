// Stand-in for the Twitter kit (com.twitter.sdk.android.core): sign-in services are not rebuilt here.
// Written from SocialLoginActivity: a tap on the TwitterLoginButton completes a sign-in at once with a
// session holding a generated token and secret, so the app's own code runs on.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (callback == null) return;
            long userId = Math.abs(UUID.randomUUID().getMostSignificantBits() % 1_000_000_000L);
            String token = userId + "-" + UUID.randomUUID().toString().replace("-", "");
            String secret = UUID.randomUUID().toString().replace("-", "");
            callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret))));
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** The sign-in completes on the tap, so no activity result is ever waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
