/*
 * Holds one drawer row: an action type, an optional promo index, a title, a colour and an icon
 * resource. The separator type, -1, marks a row with no action.
 */
package unnamed;

/**
 * One row of the drawer. The type tells DrawerActivity what a tap does; a separator has none.
 */
public class DrawerEntry {
    public static final int SEPARATOR = -1;

    public final int type;
    /**
     * Null when the row is not tied to a promo, which is why the type is Integer and not int.
     */
    public final Integer promoIndex;
    public final String title;
    public final int color;
    public final int iconResId;

    /** A separator. */
    public DrawerEntry() {
        // Delegates with no title and zero colour and icon, the values every separator carries.
        this(SEPARATOR, null, null, 0, 0);
    }

    public DrawerEntry(int type, String title) {
        this(type, null, title, 0, 0);
    }

    public DrawerEntry(int type, Integer promoIndex, String title, int color, int iconResId) {
        this.type = type;
        this.promoIndex = promoIndex;
        this.title = title;
        this.color = color;
        this.iconResId = iconResId;
    }

    public int getType() {
        return type;
    }

    public boolean isSeparator() {
        return type == SEPARATOR;
    }

    public Integer getPromoIndex() {
        return promoIndex;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public int getIconResId() {
        return iconResId;
    }
}
