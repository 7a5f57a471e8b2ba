/*
 * Holds a name and a value, both as strings, set together in the constructor and changeable
 * afterwards through setters.
 */
package tallano.solution.epronitor.constructor;

public class chartModal {

    private String chartValue;
    private String chartName;

    public String getChartValue() {
        return chartValue;
    }

    public void setChartValue(String chartValue) {
        this.chartValue = chartValue;
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    /**
     * The constructor takes the name first and the value second, the reverse of the field
     * declaration order.
     */
    public chartModal(String chartName, String chartValue) {

        this.chartName = chartName;
        this.chartValue = chartValue;
    }
}
