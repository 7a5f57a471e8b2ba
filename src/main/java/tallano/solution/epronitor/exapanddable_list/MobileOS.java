package tallano.solution.epronitor.exapanddable_list;

import java.util.ArrayList;

/**
 * One group of the expandable list: its title (a node id) and its rows.
 */
public class MobileOS {

    private String title;
    private ArrayList<Phone> items;

    public MobileOS(String title, ArrayList<Phone> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Phone> getItems() {
        return items;
    }
}
