/*
 * A Listener must be set before either request. In VtRegisterService each request shows progress,
 * hides it when the answer comes, and then calls one of the finished callbacks or
 * showErrorMessage.
 */
package com.obvono.common.services;

import com.obvono.common.data.AuthInfo;

/**
 * Registers a new user or upgrades a guest; the outcome goes to the Listener.
 */
public interface RegisterService {

    interface Listener {
        void onRegistrationFinished(AuthInfo info, String email, String password);

        void onUpgradeUserFinished(AuthInfo info, String email, String password);

        void showErrorMessage(int errorCode, String errorMessage);

        void hideProgressMessage();

        void showProgressMessage(int messageId);
    }

    void setListener(Listener listener);

    void registerUser(String email, String firstName, String lastName, String password);

    void upgradeUser(long userId, String email, String firstName, String lastName, String password);
}
