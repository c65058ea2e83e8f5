// Stand-in for the Facebook login SDK (com.facebook): sign-in services are not rebuilt here. Written
// from SocialLoginActivity and AccountActivity: a tap on the LoginButton completes a sign-in at once
// with a generated access token, so the app's own code runs on.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (callback != null) callback.onSuccess(LoginManager.getInstance().logIn());
        });
    }

    /** The stand-in asks for no permissions; the requested ones are not used. */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
