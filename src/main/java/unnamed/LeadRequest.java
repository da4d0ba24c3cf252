/*
 * Holds a tutoring request filled in through setters and turns it into the JSON body the server
 * gets, with one key per field.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for tutoring: who asks, how to reach them, for which tutor and subject.
 */
public class LeadRequest {
    public String name;
    public String email;
    public String phone;
    public String zipCode;
    public long subjectId;
    public long tutorId;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public void setTutorId(long tutorId) {
        this.tutorId = tutorId;
    }

    public JSONObject toJson() {
        try {
            // Keys match the field names. A null string field leaves its key out, because
            // JSONObject.put removes a key given null, while the ids are always written, as 0 when
            // unset.
            return new JSONObject().put("name", name).put("email", email).put("phone", phone)
                    .put("zipCode", zipCode).put("subjectId", subjectId).put("tutorId", tutorId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
