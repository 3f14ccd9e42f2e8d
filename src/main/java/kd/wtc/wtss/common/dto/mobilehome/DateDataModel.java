package kd.wtc.wtss.common.dto.mobilehome;

import java.util.List;

/**
 * The calendar's month data: the state of each day and the records of the chosen day.
 */
public class DateDataModel {

    private List<DateStateModel> dateList;
    private List<AttRecordModel> attRecord;

    public List<DateStateModel> getDateList() {
        return dateList;
    }

    public void setDateList(List<DateStateModel> dateList) {
        this.dateList = dateList;
    }

    public List<AttRecordModel> getAttRecord() {
        return attRecord;
    }

    public void setAttRecord(List<AttRecordModel> attRecord) {
        this.attRecord = attRecord;
    }
}
