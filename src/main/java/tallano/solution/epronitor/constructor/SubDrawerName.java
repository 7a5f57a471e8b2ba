package tallano.solution.epronitor.constructor;

/**
 * One row of the drawer's sub-list: its title, category (1 production, 2 energy, 3 water) and
 * the key HomeActivity.FragementReplace opens.
 */
public class SubDrawerName {

    private String title;
    private int category;
    private String key;
    private boolean selected;

    public SubDrawerName(String title, int category, String key, boolean selected) {
        this.title = title;
        this.category = category;
        this.key = key;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getCategory() {
        return category;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }
}
