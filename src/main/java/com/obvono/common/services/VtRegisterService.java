/*
 * Both requests go through send, which posts the user's details as JSON to a path on ApiClient and
 * routes the answer to the stored Listener. setListener must be called first, because send calls
 * the listener before posting and again from the callback. The upgrade flag decides which finished
 * callback the listener receives.
 */
package com.obvono.common.services;

import com.obvono.common.data.AuthInfo;
import com.obvono.learningtools.geometry.R;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

import unnamed.ApiClient;

/**
 * RegisterService against the app's server.
 */
public class VtRegisterService implements RegisterService {
    private final ApiClient api;
    private Listener listener;

    @Inject
    public VtRegisterService(ApiClient api) {
        this.api = api;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void registerUser(final String email, String firstName, String lastName, final String password) {
        send("users/register", email, firstName, lastName, password, false);
    }

    @Override
    public void upgradeUser(long userId, String email, String firstName, String lastName, String password) {
        // The user id becomes part of the path: userId 42 posts to "users/42/upgrade".
        send("users/" + userId + "/upgrade", email, firstName, lastName, password, true);
    }

    private void send(String path, final String email, String firstName, String lastName, final String password, final boolean upgrade) {
        JSONObject body = new JSONObject();
        // The keys are fixed and the values are strings, so a JSONException isn't expected; it is
        // rethrown unchecked rather than declared.
        try {
            body.put("email", email);
            body.put("firstName", firstName);
            body.put("lastName", lastName);
            body.put("password", password);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.showProgressMessage(R.string.progress_registering);
        api.post(path, body, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                // Assumes ApiClient delivers a JSONObject on success. Any password in the answer
                // is overwritten with the one that was sent, which the account screen then stores.
                AuthInfo info = AuthInfo.fromJson((JSONObject) result);
                info.password = password;
                // Progress is hidden before the finished callback runs, because that callback may
                // close the screen.
                listener.hideProgressMessage();
                if (upgrade) {
                    listener.onUpgradeUserFinished(info, email, password);
                } else {
                    listener.onRegistrationFinished(info, email, password);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                // The failure status and message go through unchanged as the error code and text.
                listener.hideProgressMessage();
                listener.showErrorMessage(status, message);
            }
        });
    }
}
