/*
 * Signs in with one request: the credentials are posted to "auth/signin", and the SignInCallback
 * hears first of the start and then of either the finish or the failure. It keeps no listener
 * field, so each call brings its own callback.
 */
package com.obvono.common.services;

import com.obvono.common.data.AuthInfo;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

import unnamed.ApiClient;
import unnamed.SignInCallback;

/**
 * Signs a user in with email and password against the app's server.
 */
public class VtSignInService {
    private final ApiClient api;

    @Inject
    public VtSignInService(ApiClient api) {
        this.api = api;
    }

    public void signIn(final String email, final String password, final SignInCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Called before the post, so it always comes before the finish or the failure.
        callback.onSignInStarted();
        api.post("auth/signin", body, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                AuthInfo info = AuthInfo.fromJson((JSONObject) result);
                // The sent password replaces whatever came back, so the caller can store the
                // account with it.
                info.password = password;
                callback.onSignInFinished(info, email, password);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onSignInFailed(status, message);
            }
        });
    }
}
