package kd.wtc.wtss.common.dto.mobilehome;

import java.util.List;

/**
 * The calendar's request for a month: the chosen day and the days it shows, "yyyy-MM-dd", in order.
 */
public class CalendarGetDataModel {

    private String chooseDay;
    private List<String> dateList;

    public String getChooseDay() {
        return chooseDay;
    }

    public void setChooseDay(String chooseDay) {
        this.chooseDay = chooseDay;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }
}
