/*
 * Holds a user read from server JSON, with public fields and matching getters.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A user as the server describes it. A guest is an account that has not registered yet.
 */
public class UserProfile {
    public long id;
    public String uid;
    public String email;
    public String firstName;
    public String lastName;
    public boolean guest;

    /**
     * Every opt getter has a default, so missing keys leave 0, empty strings or false instead of
     * failing.
     */
    public static UserProfile fromJson(JSONObject json) {
        UserProfile user = new UserProfile();
        user.id = json.optLong("id");
        user.uid = json.optString("uid");
        user.email = json.optString("email");
        user.firstName = json.optString("firstName");
        user.lastName = json.optString("lastName");
        user.guest = json.optBoolean("guest");
        return user;
    }

    public long getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isGuest() {
        return guest;
    }
}
