/*
 * Turns two '|'-separated resource strings into a list of title and link pairs for the drawer,
 * pairing entries by position; every item shows the same promo icon.
 */
package unnamed;

import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A promoted link in the drawer, read from the app_promo_text and app_promo_link strings (entries
 * separated by '|', in the same order).
 */
public class PromoItem {
    public final String title;
    public final String url;

    public PromoItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    /**
     * Titles and links are paired by index, and pairing stops at the shorter list, so extra
     * entries on either side are dropped; e.g. "A|B|C" with "u1|u2" gives two items. Each part is
     * trimmed, so spaces around '|' are allowed. A null or blank texts string gives an empty list
     * before links is read.
     */
    public static List<PromoItem> fromTexts(String texts, String links) {
        List<PromoItem> items = new ArrayList<>();
        if (SpanFormatter.isEmpty(texts)) return items;
        String[] titles = texts.split("\\|");
        String[] urls = links.split("\\|");
        for (int i = 0; i < titles.length && i < urls.length; i++) {
            items.add(new PromoItem(titles[i].trim(), urls[i].trim()));
        }
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getIconResId() {
        return R.drawable.ic_promo;
    }
}
