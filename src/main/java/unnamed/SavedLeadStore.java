/*
 * Reads and writes the fields of the last tutoring request in the app's shared preferences, each
 * under its own lead key. save writes all six fields in one edit. The getters return an empty
 * string for a field never saved.
 */
package unnamed;

import android.content.SharedPreferences;

import com.obvono.learningtools.LearningToolsApplication;

import javax.inject.Inject;

/**
 * The last tutoring request sent, kept to fill in the next one.
 */
public class SavedLeadStore {

    @Inject
    public SavedLeadStore() {
    }

    private SharedPreferences prefs() {
        return LearningToolsApplication.getPreferences();
    }

    /**
     * Only the name key is checked, because save writes it together with the others. Putting a
     * null name removes that key, so this then reports false.
     */
    public boolean hasSavedLead() {
        return prefs().contains("leadName");
    }

    public String getName() {
        return prefs().getString("leadName", "");
    }

    public String getEmail() {
        return prefs().getString("leadEmail", "");
    }

    public String getPhone() {
        return prefs().getString("leadPhone", "");
    }

    public String getZipCode() {
        return prefs().getString("leadZipCode", "");
    }

    /**
     * All six values go into one edit and one apply, so they are replaced together.
     */
    public void save(String name, String lastName, String email, String phone, String zipCode, String message) {
        prefs().edit()
                .putString("leadName", name)
                .putString("leadLastName", lastName)
                .putString("leadEmail", email)
                .putString("leadPhone", phone)
                .putString("leadZipCode", zipCode)
                .putString("leadMessage", message)
                .apply();
    }
}
