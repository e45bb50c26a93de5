package cymetix.gotdns.org.onscreenclock;

/**
 * An entry of the TV start screen: a title and an icon, both resource ids.
 */
public class IconItem {

    /**
     * Both are resource ids, resolved to text and a drawable only when a card is bound.
     */
    private final int titleResId;
    private final int iconResId;

    public IconItem(int titleResId, int iconResId) {
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
