package kd.wtc.wtss.common.dto.mobilehome;

/**
 * What the calendar opens with: the earliest month it may show ("yyyy-MM") and the chosen day.
 */
public class CalendarInitModel {

    private String earliestMonth;
    private String chooseDay;

    public String getEarliestMonth() {
        return earliestMonth;
    }

    public void setEarliestMonth(String earliestMonth) {
        this.earliestMonth = earliestMonth;
    }

    public String getChooseDay() {
        return chooseDay;
    }

    public void setChooseDay(String chooseDay) {
        this.chooseDay = chooseDay;
    }
}
