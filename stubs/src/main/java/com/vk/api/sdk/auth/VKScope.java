// Stand-in for the VK SDK (com.vk.api.sdk): sign-in services are not rebuilt here. Written from
// SocialLoginActivity and AccountActivity: VK.login starts a sign-in screen for a result (nothing
// answers it here: the host or a test hands the result back); VK.onActivityResult turns RESULT_OK
// into a generated access token and any other result into a failed sign-in.
package com.vk.api.sdk.auth;

public enum VKScope {
    OFFLINE
}
