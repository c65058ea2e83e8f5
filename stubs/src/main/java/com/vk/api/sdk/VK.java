// Stand-in for the VK SDK (com.vk.api.sdk): sign-in services are not rebuilt here. Written from
// SocialLoginActivity and AccountActivity: VK.login starts a sign-in screen for a result (nothing
// answers it here: the host or a test hands the result back); VK.onActivityResult turns RESULT_OK
// into a generated access token and any other result into a failed sign-in.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public final class VK {
    public static final int LOGIN_REQUEST_CODE = 282;
    public static final String ACTION_LOGIN = "com.vk.api.sdk.LOGIN";

    private VK() {
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        ArrayList<String> names = new ArrayList<>();
        for (VKScope scope : scopes) names.add(scope.name().toLowerCase());
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra("scopes", names),
                LOGIN_REQUEST_CODE);
    }

    /** Returns false when the result is not a VK sign-in's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        if (resultCode == Activity.RESULT_OK) {
            String token = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "");
            callback.onLogin(new VKAccessToken(token));
        } else {
            callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED);
        }
        return true;
    }

    /** The stand-in keeps no session, so there is nothing to forget. */
    public static void logout() {
    }
}
