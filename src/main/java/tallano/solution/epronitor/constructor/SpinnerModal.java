package tallano.solution.epronitor.constructor;

import java.util.ArrayList;

/**
 * One node of a location tree: its id, name, parent id and child nodes (null for a leaf).
 */
public class SpinnerModal {

    private String id;
    private String name;
    private String parentId;
    private ArrayList<SpinnerModal> lstSpinnerModals;

    public SpinnerModal(String id, String name, String parentId, ArrayList<SpinnerModal> lstSpinnerModals) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.lstSpinnerModals = lstSpinnerModals;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public ArrayList<SpinnerModal> getLstSpinnerModals() {
        return lstSpinnerModals;
    }
}
