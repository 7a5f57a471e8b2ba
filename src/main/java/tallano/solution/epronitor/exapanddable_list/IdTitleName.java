package tallano.solution.epronitor.exapanddable_list;

/**
 * Pairs a node id with the name its heading shows.
 */
public class IdTitleName {

    private String id;
    private String titleName;

    public IdTitleName(String id, String titleName) {
        this.id = id;
        this.titleName = titleName;
    }

    public String getId() {
        return id;
    }

    public String getTitleName() {
        return titleName;
    }
}
