// Stand-in for the app's API server (see StubServer): its in-memory data and the rules of each call.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import stubserver.StubServer.ApiError;

public class Store {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final long DEFAULT_SUBJECT = 101;

    private final JSONObject seed;
    public final Map<Long, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();
    public final Map<Long, JSONArray> results = new HashMap<>();
    public final Map<Long, JSONObject> stacks = new LinkedHashMap<>();
    public final List<JSONObject> leads = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    private long nextId = 10000;

    public Store(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject user = seedUsers.getJSONObject(i);
            users.put(user.getLong("id"), user);
        }
        JSONArray seedStacks = seed.getJSONArray("stacks");
        for (int i = 0; i < seedStacks.length(); i++) {
            JSONObject stack = seedStacks.getJSONObject(i);
            stacks.put(stack.getLong("id"), stack);
        }
    }

    private long newId() {
        return nextId++;
    }

    //region accounts
    public long userOfToken(String header) {
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
        Long user = token == null ? null : tokens.get(token);
        if (user == null || !users.containsKey(user)) throw new ApiError(401, "Unauthorized");
        return user;
    }

    public JSONObject signIn(String email, String password) throws JSONException {
        JSONObject user = userByEmail(email);
        if (user == null || !user.getString("password").equals(password)) {
            throw new ApiError(401, "The email or password is not correct.");
        }
        return auth(user);
    }

    private JSONObject auth(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getLong("id"));
        return new JSONObject().put("id", user.getLong("id")).put("uid", user.getString("uid"))
                .put("email", user.getString("email")).put("guest", user.getBoolean("guest")).put("token", token);
    }

    public JSONObject createGuest() throws JSONException {
        long id = newId();
        String password = UUID.randomUUID().toString();
        JSONObject user = new JSONObject().put("id", id).put("uid", "u-" + id).put("email", "guest-" + id + "@guest.invalid")
                .put("password", password).put("firstName", "").put("lastName", "").put("guest", true);
        users.put(id, user);
        return auth(user).put("password", password);
    }

    /** A new user, or (upgradeId > 0) the guest made a registered user. */
    public JSONObject register(JSONObject body, long upgradeId) throws JSONException {
        String email = body.optString("email").trim();
        String password = body.optString("password");
        if (body.optString("firstName").trim().isEmpty() || body.optString("lastName").trim().isEmpty()) {
            throw new ApiError(400, "A first and last name are required.");
        }
        checkCredentials(email, password, upgradeId);
        JSONObject user;
        if (upgradeId > 0) {
            user = users.get(upgradeId);
            if (!user.getBoolean("guest")) throw new ApiError(409, "This account is already registered.");
        } else {
            long id = newId();
            user = new JSONObject().put("id", id).put("uid", "u-" + id);
            users.put(id, user);
        }
        user.put("email", email).put("password", password).put("firstName", body.getString("firstName").trim())
                .put("lastName", body.getString("lastName").trim()).put("guest", false);
        return auth(user);
    }

    private void checkCredentials(String email, String password, long self) throws JSONException {
        if (!EMAIL.matcher(email).matches()) throw new ApiError(400, "The email address is not valid.");
        if (password.length() < 8) throw new ApiError(400, "Passwords must be at least 8 characters long.");
        JSONObject other = userByEmail(email);
        if (other != null && other.getLong("id") != self) throw new ApiError(409, "That email address is already registered.");
    }

    private JSONObject userByEmail(String email) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("email").equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    public JSONObject profile(long id) throws JSONException {
        JSONObject user = users.get(id);
        return new JSONObject().put("id", id).put("uid", user.getString("uid")).put("email", user.getString("email"))
                .put("firstName", user.getString("firstName")).put("lastName", user.getString("lastName"))
                .put("guest", user.getBoolean("guest"));
    }

    public JSONObject saveProfile(long id, JSONObject body) throws JSONException {
        JSONObject user = users.get(id);
        String password = body.has("password") ? body.getString("password") : user.getString("password");
        checkCredentials(body.getString("email").trim(), password, id);
        user.put("firstName", body.getString("firstName")).put("lastName", body.getString("lastName"))
                .put("email", body.getString("email").trim()).put("password", password);
        return profile(id);
    }

    /** Erases the user's results, flashcards and tutoring requests. */
    public JSONObject eraseContent(long id) throws JSONException {
        results.remove(id);
        stacks.values().removeIf(stack -> stack.optLong("userId") == id);
        leads.removeIf(lead -> lead.optLong("userId") == id);
        return new JSONObject();
    }

    public JSONArray results(long id) {
        return results.containsKey(id) ? results.get(id) : new JSONArray();
    }

    public JSONObject addResult(long id, JSONObject body) throws JSONException {
        JSONArray previous = results(id);
        JSONArray newestFirst = new JSONArray().put(new JSONObject().put("problemId", body.getLong("problemId"))
                .put("name", body.getString("name")).put("score", body.getInt("score"))
                .put("total", body.getInt("total")).put("seconds", body.optLong("seconds")));
        for (int i = 0; i < previous.length(); i++) newestFirst.put(previous.get(i));
        results.put(id, newestFirst);
        return new JSONObject();
    }
    //endregion

    //region subjects, tests, concepts, question of the day
    public JSONObject setup() throws JSONException {
        JSONArray promo = new JSONArray();
        JSONArray ids = seed.getJSONObject("setup").getJSONArray("promoSubjects");
        for (int i = 0; i < ids.length(); i++) promo.put(subject(ids.getLong(i)));
        return new JSONObject().put("promoSubjects", promo);
    }

    /** The subjects of a section (all without one) whose name holds q. */
    public JSONArray subjects(String section, String q) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray all = seed.getJSONArray("subjects");
        for (int i = 0; i < all.length(); i++) {
            JSONObject subject = all.getJSONObject(i);
            boolean inSection = section == null || subject.getJSONArray("sections").toString().matches(".*\\b" + section + "\\b.*");
            if (inSection && contains(subject.getString("name"), q)) found.put(publicSubject(subject));
        }
        return found;
    }

    public JSONObject subject(long id) throws JSONException {
        JSONArray all = seed.getJSONArray("subjects");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("id") == id) return publicSubject(all.getJSONObject(i));
        }
        throw new ApiError(404, "No such subject");
    }

    private static JSONObject publicSubject(JSONObject subject) throws JSONException {
        return new JSONObject().put("id", subject.getLong("id")).put("name", subject.getString("name"));
    }

    /** type "diagnostic", or "practice" for the concept tests and quizzes. */
    public JSONArray tests(long subjectId, String type, String q) throws JSONException {
        subject(subjectId);
        JSONArray found = new JSONArray();
        JSONArray all = seed.getJSONArray("tests");
        for (int i = 0; i < all.length(); i++) {
            JSONObject test = all.getJSONObject(i);
            String testType = test.getString("type");
            boolean wanted = "practice".equals(type) ? !"diagnostic".equals(testType) : testType.equals(type);
            if (test.getLong("subjectId") == subjectId && wanted && contains(test.getString("name"), q)) {
                found.put(new JSONObject().put("id", test.getLong("id")).put("name", test.getString("name"))
                        .put("type", testType).put("questionCount", test.getJSONArray("questions").length()));
            }
        }
        return found;
    }

    public JSONObject test(long id) throws JSONException {
        JSONArray all = seed.getJSONArray("tests");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("id") == id) return all.getJSONObject(i);
        }
        throw new ApiError(404, "No such test");
    }

    public JSONArray concepts(long subjectId) throws JSONException {
        subject(subjectId);
        JSONArray found = new JSONArray();
        JSONArray all = seed.getJSONArray("concepts");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("subjectId") == subjectId) found.put(all.getJSONObject(i));
        }
        return found;
    }

    public JSONObject concept(long id) throws JSONException {
        JSONObject concept = findConcept(seed.getJSONArray("concepts"), id);
        if (concept == null) throw new ApiError(404, "No such concept");
        return new JSONObject().put("id", id).put("name", concept.getString("name")).put("content", concept.getString("content"));
    }

    private static JSONObject findConcept(JSONArray nodes, long id) throws JSONException {
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (node.getLong("id") == id) return node;
            JSONObject child = findConcept(node.getJSONArray("children"), id);
            if (child != null) return child;
        }
        return null;
    }

    /** One of the subject's questions, a different one each day. */
    public JSONObject questionOfTheDay(String subjectId) throws JSONException {
        long subject = subjectId == null ? DEFAULT_SUBJECT : Long.parseLong(subjectId);
        List<JSONObject> questions = new ArrayList<>();
        List<Long> tests = new ArrayList<>();
        JSONArray all = seed.getJSONArray("tests");
        for (int i = 0; i < all.length(); i++) {
            JSONObject test = all.getJSONObject(i);
            if (test.getLong("subjectId") != subject) continue;
            for (int j = 0; j < test.getJSONArray("questions").length(); j++) {
                questions.add(test.getJSONArray("questions").getJSONObject(j));
                tests.add(test.getLong("id"));
            }
        }
        if (questions.isEmpty()) throw new ApiError(404, "No question of the day for this subject");
        int today = LocalDate.now().getDayOfYear() % questions.size();
        return new JSONObject().put("problemId", tests.get(today)).put("questionId", questions.get(today).getLong("id"))
                .put("question", questions.get(today).getString("question"));
    }
    //endregion

    //region tutors, leads, feedback
    public JSONArray tutorSubjects() throws JSONException {
        TreeSet<String> names = new TreeSet<>();
        JSONArray all = seed.getJSONArray("tutors");
        for (int i = 0; i < all.length(); i++) {
            JSONArray subjects = all.getJSONObject(i).getJSONArray("subjects");
            for (int j = 0; j < subjects.length(); j++) names.add(subjects.getString(j));
        }
        return new JSONArray(names);
    }

    /** The subject's tutors (all for an empty subject), those of the zip code first. */
    public JSONArray tutors(String subject, String zip) throws JSONException {
        List<JSONObject> near = new ArrayList<>();
        List<JSONObject> others = new ArrayList<>();
        JSONArray all = seed.getJSONArray("tutors");
        for (int i = 0; i < all.length(); i++) {
            JSONObject tutor = all.getJSONObject(i);
            boolean teaches = subject == null || subject.isEmpty()
                    || tutor.getJSONArray("subjects").toString().contains("\"" + subject + "\"");
            if (teaches) (tutor.getString("zip").equals(zip) ? near : others).add(tutor);
        }
        near.addAll(others);
        return new JSONArray(near);
    }

    public JSONObject tutor(long id) throws JSONException {
        JSONArray all = seed.getJSONArray("tutors");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("id") == id) return all.getJSONObject(i);
        }
        throw new ApiError(404, "No such tutor");
    }

    public JSONObject addLead(long user, JSONObject body) throws JSONException {
        tutor(body.getLong("tutorId"));
        for (String field : new String[]{"name", "phone", "zipCode"}) {
            if (body.optString(field).trim().isEmpty()) throw new ApiError(400, "The " + field + " is missing.");
        }
        long id = newId();
        leads.add(new JSONObject(body.toString()).put("id", id).put("userId", user));
        return new JSONObject().put("id", id);
    }

    public JSONObject addFeedback(long user, JSONObject body) throws JSONException {
        if (body.optString("message").trim().isEmpty()) throw new ApiError(400, "The message is missing.");
        feedback.add(new JSONObject(body.toString()).put("userId", user));
        return new JSONObject();
    }
    //endregion

    //region flashcards
    public JSONArray stacks(long user) {
        JSONArray own = new JSONArray();
        for (JSONObject stack : stacks.values()) {
            if (stack.optLong("userId") == user) own.put(stack);
        }
        return own;
    }

    public JSONObject stack(long user, long id) {
        JSONObject stack = stacks.get(id);
        if (stack == null) throw new ApiError(404, "No such stack");
        if (stack.optLong("userId") != user) throw new ApiError(403, "Not your stack");
        return stack;
    }

    public JSONObject deleteStack(long user, long id) {
        stack(user, id);
        stacks.remove(id);
        return new JSONObject();
    }

    public JSONObject addCard(long user, long stackId, JSONObject body) throws JSONException {
        JSONObject stack = stack(user, stackId);
        long id = newId();
        JSONObject card = new JSONObject().put("id", id);
        writeCard(card, body);
        if (body.has("questionImage")) card.put("questionImage", image(id, body.getString("questionImage")));
        if (body.has("answerImage")) card.put("answerImage", image(id, body.getString("answerImage")));
        stack.getJSONArray("cards").put(card);
        return new JSONObject().put("stack", stack).put("cardId", id);
    }

    public JSONObject updateCard(long user, long stackId, long cardId, JSONObject body) throws JSONException {
        JSONObject stack = stack(user, stackId);
        writeCard(card(stack, cardId), body);
        return new JSONObject().put("stack", stack);
    }

    private static void writeCard(JSONObject card, JSONObject body) throws JSONException {
        card.put("question", body.optString("question"))
                .put("answers", new JSONArray().put(new JSONObject().put("text", body.optString("answer"))));
    }

    public JSONObject deleteCard(long user, long stackId, long cardId) throws JSONException {
        JSONObject stack = stack(user, stackId);
        card(stack, cardId);
        JSONArray kept = new JSONArray();
        JSONArray cards = stack.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getLong("id") != cardId) kept.put(cards.getJSONObject(i));
        }
        stack.put("cards", kept);
        return new JSONObject().put("stack", stack);
    }

    public JSONObject addImage(long user, long stackId, long cardId, JSONObject body) throws JSONException {
        JSONObject stack = stack(user, stackId);
        String side = body.getString("side");
        if (!side.equals("question") && !side.equals("answer")) throw new ApiError(400, "Unknown side " + side);
        JSONObject image = image(cardId, body.getString("data"));
        card(stack, cardId).put(side + "Image", image);
        return new JSONObject().put("stack", stack).put("image", image);
    }

    public JSONObject deleteImage(long user, long stackId, long cardId, long imageId) throws JSONException {
        JSONObject stack = stack(user, stackId);
        JSONObject card = card(stack, cardId);
        boolean found = false;
        for (Iterator<String> keys = card.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.endsWith("Image") && card.getJSONObject(key).getLong("id") == imageId) {
                keys.remove();
                found = true;
            }
        }
        if (!found) throw new ApiError(404, "No such image");
        return new JSONObject().put("stack", stack);
    }

    private JSONObject image(long cardId, String data) throws JSONException {
        return new JSONObject().put("id", newId()).put("cardId", cardId).put("data", data);
    }

    private static JSONObject card(JSONObject stack, long cardId) throws JSONException {
        JSONArray cards = stack.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getLong("id") == cardId) return cards.getJSONObject(i);
        }
        throw new ApiError(404, "No such card");
    }
    //endregion

    private static boolean contains(String name, String q) {
        return q == null || name.toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT));
    }
}
