/*
 * Bean for one stoppage row, filled by setters and read back by getters. Every value, times and
 * duration included, is kept as a string exactly as set; nothing here parses or checks it.
 */
package tallano.solution.epronitor.constructor;

/**
 * One stoppage event: its type, start, end, duration and the colours it is shown in.
 */
public class Stoppages {

    /**
     * The field names start with a capital letter, so each setter assigns them without this.
     */
    private String EventType;
    private String StartDateTime;
    private String EndDateTime;
    private String CalculativeDiff;
    /**
     * Colours are plain strings; no conversion into a colour value happens in this class.
     */
    private String TextColor;
    private String FillColor;

    public Stoppages() {
    }

    public String getEventType() {
        return EventType;
    }

    public void setEventType(String eventType) {
        EventType = eventType;
    }

    public String getStartDateTime() {
        return StartDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        StartDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return EndDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        EndDateTime = endDateTime;
    }

    public String getCalculativeDiff() {
        return CalculativeDiff;
    }

    public void setCalculativeDiff(String calculativeDiff) {
        CalculativeDiff = calculativeDiff;
    }

    public String getTextColor() {
        return TextColor;
    }

    public void setTextColor(String textColor) {
        TextColor = textColor;
    }

    public String getFillColor() {
        return FillColor;
    }

    public void setFillColor(String fillColor) {
        FillColor = fillColor;
    }
}
