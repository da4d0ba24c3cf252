/*
 * Maps the server's JSON answer onto public fields using opt getters, so missing keys never throw.
 */
package com.obvono.common.data;

import org.json.JSONObject;

/**
 * What the server answers to a sign-in, registration, upgrade or new guest: the user and a token.
 * password is the one the app sent (or the guest's, chosen by the server).
 */
public class AuthInfo {
    public long userId;
    public String uid;
    public String email;
    public String token;
    public boolean guest;
    public String password;

    public static AuthInfo fromJson(JSONObject json) {
        AuthInfo info = new AuthInfo();
        // Missing keys give 0 for the id, "" for the strings and false for guest. Only password
        // falls back to null, so null there means the server sent none.
        info.userId = json.optLong("id");
        info.uid = json.optString("uid");
        info.email = json.optString("email");
        info.token = json.optString("token");
        info.guest = json.optBoolean("guest");
        info.password = json.optString("password", null);
        return info;
    }
}
