/*
 * Inflates the shared item-list layout and sets its empty text, then wires that text as the list's
 * empty view so it shows whenever the adapter has no rows.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

/**
 * The app's plain item list (fragment_item_list): a list and the text it shows while empty.
 */
public final class ItemList {
    private ItemList() {
    }

    /** Inflates the list into parent (added to it when attach is set) and returns its ListView. */
    public static ListView inflate(LayoutInflater inflater, ViewGroup parent, boolean attach, CharSequence emptyText) {
        // Inflated without attaching, so parent only supplies layout params. The view is added by
        // hand when attach is set, and that case needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_item_list, parent, false);
        if (attach) parent.addView(root);
        ListView list = root.findViewById(R.id.item_list);
        TextView empty = root.findViewById(R.id.empty_text);
        empty.setText(emptyText);
        list.setEmptyView(empty);
        return list;
    }
}
