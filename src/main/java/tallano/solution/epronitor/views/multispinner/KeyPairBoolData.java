package tallano.solution.epronitor.views.multispinner;

/**
 * One item of a MultiSpinnerSearch: its id, name and whether it is chosen.
 */
public class KeyPairBoolData {

    private int id;
    private String name;
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
