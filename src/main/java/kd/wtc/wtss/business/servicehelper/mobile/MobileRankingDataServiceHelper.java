package kd.wtc.wtss.business.servicehelper.mobile;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

/**
 * The ranking and the chart of the mobile team home. A suffix ("" daily, "1" period) ends the keys of a block: the
 * ranking's entry rankingentity with rankingname, rankingperson and rankingvalue, its "see more" rankingseemore, and
 * the chart's "see more" rankingseemore2; the chart's bars are prefix + 0 to 5.
 */
public class MobileRankingDataServiceHelper {

    private static final MobileRankingDataServiceHelper INSTANCE = new MobileRankingDataServiceHelper();
    private static final int BARS = 6;

    public static MobileRankingDataServiceHelper getInstance() {
        return INSTANCE;
    }

    /** One row per item: its name and its first member with the value. */
    public static void initRanking(String suffix, List<AttDataSourceModel> items, IDataModel model, IFormView view) {
        String entry = "rankingentity" + suffix;
        model.deleteEntryData(entry);
        if (!items.isEmpty()) {
            model.batchCreateNewEntryRow(entry, items.size());
        }
        for (int row = 0; row < items.size(); row++) {
            AttDataSourceModel item = items.get(row);
            model.setValue("rankingname" + suffix, item.getAttDataSourceName(), row);
            if (!item.getAttDataSourceDetails().isEmpty()) {
                AttDataSourceDetailsModel first = item.getAttDataSourceDetails().get(0);
                model.setValue("rankingperson" + suffix, first.getPersonName(), row);
                model.setValue("rankingvalue" + suffix, BigDecimal.valueOf(first.getStaValue())
                    .stripTrailingZeros().toPlainString() + item.getUnit(), row);
            }
        }
        view.setVisible(!items.isEmpty(), "rankingseemore" + suffix);
    }

    /** One bar per item, at most six; the bars left over are hidden. */
    public static void initChart(String prefix, String suffix, List<AttDataSourceModel> items, IFormView view) {
        for (int i = 0; i < BARS; i++) {
            view.setVisible(i < items.size(), prefix + i);
            if (i < items.size()) {
                ((CustomControl) view.getControl(prefix + i)).setData(bar(items.get(i)));
            }
        }
        view.setVisible(!items.isEmpty(), "rankingseemore2" + suffix);
    }

    /** The chart bar of an item, on the mobile and the PC team page: {name, value (a percent without its sign), unit}. */
    static Map<String, Object> bar(AttDataSourceModel item) {
        Map<String, Object> bar = new HashMap<>(4);
        bar.put("name", item.getAttDataSourceName());
        bar.put("value", StringUtils.removeEnd(item.getAttDataSourceValue(), "%"));
        bar.put("unit", item.getUnit());
        return bar;
    }

    /** A duration in seconds as hours and minutes, e.g. "2小时30分钟", "45分钟". */
    public String secondToSpecifiedFormatStr(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        return (hours > 0 ? hours + "小时" : "") + (hours == 0 || minutes > 0 ? minutes + "分钟" : "");
    }
}
