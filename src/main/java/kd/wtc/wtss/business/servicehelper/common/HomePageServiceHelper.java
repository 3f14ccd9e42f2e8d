package kd.wtc.wtss.business.servicehelper.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.common.dto.DailySource;
import kd.wtc.wtss.common.dto.mobilehome.AttRecordModel;
import kd.wtc.wtss.common.dto.mobilehome.CalendarGetDataModel;
import kd.wtc.wtss.common.dto.mobilehome.DateStateModel;

/**
 * The data of the home pages' calendar: attendance files, schedules, day states, sign-cards and the
 * attendance confirmations of a day.
 */
public class HomePageServiceHelper {

    private static final HomePageServiceHelper INSTANCE = new HomePageServiceHelper();
    private static final String DAY = "yyyy-MM-dd";
    private static final HRBaseServiceHelper ATT_FILE = new HRBaseServiceHelper("wtp_attfilebase");

    private HomePageServiceHelper() {
    }

    public static HomePageServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The employee's attendance files valid in the window: boid -> validity clipped to the window. */
    public Map<Long, Tuple<Date, Date>> getAttFileMapWithEmployeeId(long employeeId, Date begin, Date end) {
        Map<Long, Tuple<Date, Date>> files = new LinkedHashMap<>();
        for (DynamicObject file : ATT_FILE.loadDynamicObjectArray(new QFilter[] {new QFilter("employee", "=", employeeId),
            new QFilter("startdate", "<=", end), new QFilter("enddate", ">=", begin)})) {
            Tuple<Date, Date> range = new Tuple<>(later(file.getDate("startdate"), begin), earlier(file.getDate("enddate"), end));
            // Versions of one file join into one range.
            files.merge(file.getLong("boid"), range,
                (a, b) -> new Tuple<>(earlier(a.getKey(), b.getKey()), later(a.getValue(), b.getValue())));
        }
        return files;
    }

    /**
     * The schedule of the files in the month of chooseDay, by day "yyyy-MM-dd": daytype, and abnormal:
     * whether a daily item among the abnormal ids has a non-zero value.
     */
    public Map<String, Map<String, Object>> queryScheduleInfoByMultiBo(long userId, Map<Long, Tuple<Date, Date>> tupleMap,
        String chooseDay, Set<Long> abnormalConfig) {
        String month = chooseDay.substring(0, 7);
        Map<String, Map<String, Object>> days = new HashMap<>();
        for (Map.Entry<Long, Tuple<Date, Date>> file : tupleMap.entrySet()) {
            QFilter[] inFile = {new QFilter("attfileboid", "=", file.getKey()),
                new QFilter("date", ">=", file.getValue().getKey()), new QFilter("date", "<=", file.getValue().getValue())};
            for (DynamicObject row : new HRBaseServiceHelper("wtp_scheduledetail").loadDynamicObjectArray(inFile)) {
                String day = WTCDateUtils.date2Str(row.getDate("date"), DAY);
                if (day.startsWith(month)) {
                    days.computeIfAbsent(day, k -> new HashMap<>()).put("daytype", row.getString("daytype"));
                }
            }
            for (DynamicObject row : new HRBaseServiceHelper("wtp_dailyvalue").loadDynamicObjectArray(inFile)) {
                String day = WTCDateUtils.date2Str(row.getDate("date"), DAY);
                if (day.startsWith(month) && abnormalConfig.contains(row.getLong("source.id"))
                    && row.getBigDecimal("value").signum() != 0) {
                    days.computeIfAbsent(day, k -> new HashMap<>()).put("abnormal", true);
                }
            }
        }
        return days;
    }

    /** One state per day of the request: the day, its day type and whether the schedule marks it abnormal. */
    public List<DateStateModel> getCalendarData(Map<Long, Tuple<Date, Date>> tupleMap, CalendarGetDataModel getDate,
        Map<String, Map<String, Object>> scheduleInfo, Map<String, List<DailySource>> dailySourceData) {
        List<DateStateModel> states = new ArrayList<>();
        for (String day : getDate.getDateList()) {
            DateStateModel state = new DateStateModel();
            state.setDate(day);
            Map<String, Object> info = scheduleInfo == null ? null : scheduleInfo.get(day);
            if (info != null) {
                state.setDayType((String) info.get("daytype"));
                state.setAbnormal(Boolean.TRUE.equals(info.get("abnormal")));
            }
            states.add(state);
        }
        return states;
    }

    /** The sign-cards of the employee's files on the day "yyyy-MM-dd", by time; a new mutable list. */
    public List<AttRecordModel> getSignCardDetailWithEmployeeId(long employeeId, long schemeId, String date,
        String isFromTeam, String dateStates, boolean mobile, String dailySource) {
        Date day = WTCDateUtils.str2Date(date, DAY);
        Set<Long> boids = getAttFileMapWithEmployeeId(employeeId, day, day).keySet();
        List<AttRecordModel> records = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("wtp_signcard")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("attfileboid", "in", boids)})) {
            String time = WTCDateUtils.date2Str(row.getDate("signtime"), "yyyy-MM-dd HH:mm:ss");
            if (time.startsWith(date)) {
                AttRecordModel record = new AttRecordModel();
                record.setId(row.getLong("id"));
                record.setDate(time);
                records.add(record);
            }
        }
        records.sort(Comparator.comparing(AttRecordModel::getDate));
        return records;
    }

    /**
     * Puts under "attConfirm" the employee's effective attendance confirmations covering the date, each
     * as {id (text), status, type}, so that the calendar can offer them.
     */
    public void setAttConfirmByDate(Map<String, Object> data, long employeeId, Date date) {
        List<Map<String, Object>> confirms = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper("wtam_attconrecord").loadDynamicObjectArray(new QFilter[] {
            new QFilter("attfile.boid", "in", getAttFileBoIds(employeeId)), new QFilter("datastatus", "=", "1"),
            new QFilter("startdate", "<=", date), new QFilter("enddate", ">=", date)})) {
            Map<String, Object> confirm = new HashMap<>();
            confirm.put("id", row.getString("id"));
            confirm.put("status", row.getString("status"));
            confirm.put("type", row.getString("type"));
            confirms.add(confirm);
        }
        data.put("attConfirm", confirms);
    }

    /** Puts the day under "date" and its records under "attRecord". */
    public void setData(Map<String, Object> data, List<AttRecordModel> attRecordModel, String date, long employeeId) {
        data.put("date", date);
        data.put("attRecord", attRecordModel);
    }

    /** The boids of all the employee's attendance files. */
    public static Set<Long> getAttFileBoIds(long employeeId) {
        return Arrays.stream(ATT_FILE.loadDynamicObjectArray(new QFilter[] {new QFilter("employee", "=", employeeId)}))
            .map(file -> file.getLong("boid")).collect(Collectors.toSet());
    }

    private static Date later(Date a, Date b) {
        return a.after(b) ? a : b;
    }

    private static Date earlier(Date a, Date b) {
        return a.before(b) ? a : b;
    }
}
