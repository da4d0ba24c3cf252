/*
 * Holds one concept and its sub-concepts, read recursively from nested JSON.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A concept of a subject and the concepts under it.
 */
public class ConceptNode {
    public final long id;
    public final String name;
    public final List<ConceptNode> children = new ArrayList<>();

    public ConceptNode(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static ConceptNode fromJson(JSONObject json) {
        ConceptNode node = new ConceptNode(json.optLong("id"), json.optString("name"));
        // readAll calls back into fromJson, so the whole subtree is built depth first. A node
        // without a children array gets an empty list.
        node.children.addAll(readAll(json.optJSONArray("children")));
        return node;
    }

    public static List<ConceptNode> readAll(JSONArray array) {
        List<ConceptNode> nodes = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            nodes.add(fromJson(array.optJSONObject(i)));
        }
        return nodes;
    }
}
