/*
 * Plain holder filled field by field through setters. Of its fields, only value and full_name can
 * be read back, through getValue and getFull_name.
 */
package tallano.solution.epronitor.constructor;

/**
 * One report parameter (or analysis formula, or custom parameter) offered by the server.
 */
public class Parameters {

    int id;
    String name;
    /**
     * An int, unlike the text fields around it, so it holds whole numbers only.
     */
    int value;
    String short_name;
    String full_name;
    String device_type;
    String type;
    String unit;
    /**
     * Kept as the int passed to the setter; nothing here turns it into a boolean.
     */
    int isStandard;

    public Parameters() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setIsStandard(int isStandard) {
        this.isStandard = isStandard;
    }
}
