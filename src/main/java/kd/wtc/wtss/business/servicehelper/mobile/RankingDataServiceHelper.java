package kd.wtc.wtss.business.servicehelper.mobile;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

/**
 * The ranking and the chart of the PC team home: the ranking's entry rankingentity (rankingname and the first three
 * members, rankingfirst, rankingsecond, rankingthird) with its "see more" seemoreflex; the chart's bars barchartap0 to 5,
 * as many as the field numselect asks.
 */
public class RankingDataServiceHelper {

    /** The period statistic items. */
    public static final HRBaseServiceHelper PER_STA_SOURCE_SERVICE_HELPER = new HRBaseServiceHelper("wtp_persumsource");
    private static final String[] PLACES = {"rankingfirst", "rankingsecond", "rankingthird"};
    private static final int BARS = 6;

    private RankingDataServiceHelper() {
    }

    /** One row per item: its name and its first three members with their values. */
    public static void initRanking(List<AttDataSourceModel> items, IDataModel model, IFormView view) {
        model.deleteEntryData("rankingentity");
        if (!items.isEmpty()) {
            model.batchCreateNewEntryRow("rankingentity", items.size());
        }
        for (int row = 0; row < items.size(); row++) {
            AttDataSourceModel item = items.get(row);
            model.setValue("rankingname", item.getAttDataSourceName(), row);
            List<AttDataSourceDetailsModel> details = item.getAttDataSourceDetails();
            for (int place = 0; place < Math.min(PLACES.length, details.size()); place++) {
                model.setValue(PLACES[place], details.get(place).getPersonName() + " " + BigDecimal.valueOf(
                    details.get(place).getStaValue()).stripTrailingZeros().toPlainString() + item.getUnit(), row);
            }
        }
        view.setVisible(!items.isEmpty(), "seemoreflex");
    }

    /** One bar per item, as many as numselect asks (all six when not set); the others are hidden. */
    public static void initChart(List<AttDataSourceModel> items, IFormView view) {
        Object number = view.getModel().getValue("numselect");
        int shown = Math.min(number == null ? BARS : Integer.parseInt(number.toString()), items.size());
        for (int i = 0; i < BARS; i++) {
            view.setVisible(i < shown, "barchartap" + i);
            if (i < shown) {
                ((CustomControl) view.getControl("barchartap" + i)).setData(MobileRankingDataServiceHelper.bar(items.get(i)));
            }
        }
    }
}
