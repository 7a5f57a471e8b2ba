/*
 * Immutable reading of one parameter inside a group, set once through the constructor.
 */
package tallano.solution.epronitor.exapanddable_list;

/**
 * One reading of a group: the parameter's name, value and unit, and its time.
 */
public class Phone {

    /**
     * groupId and parameterId are stored but have no getter; RecyclerAdapter shows only the name,
     * the value with its unit, and the time.
     */
    private String groupId;
    private String parameterId;
    private String dateTime;
    private String parameterFullName;
    private String value;
    private String unit;

    /**
     * Every argument is stored as given, null included; nothing is checked.
     */
    public Phone(String groupId, String parameterId, String dateTime, String parameterFullName, String value, String unit) {
        this.groupId = groupId;
        this.parameterId = parameterId;
        this.dateTime = dateTime;
        this.parameterFullName = parameterFullName;
        this.value = value;
        this.unit = unit;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getParameterFullName() {
        return parameterFullName;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
