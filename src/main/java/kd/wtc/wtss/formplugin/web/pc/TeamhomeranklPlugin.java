/*
 * Fills the "entryentity" grid of a team home detail form with per-person attendance statistics
 * when new data is created. The query parameters arrive as a JSON string custom parameter, and the
 * statistics source is looked up from them. Person detail data comes from the service chosen by
 * the statistic type. Column names are set, zero-valued entries are optionally dropped, and the
 * rows are written with their unit and a date label.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtss.business.attstatistics.AttStatisticsFormService;
import kd.wtc.wtss.business.attstatistics.AttStatisticsServiceHelper;
import kd.wtc.wtss.business.attstatistics.IAttStatisticsService;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

public class TeamhomeranklPlugin extends AbstractFormPlugin {



    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // The caller passes the query as JSON under "homeDetailListModel", and it is deserialized
        // into the parameter type here.
        AttStatisticQueryParam attStatisticQueryParam = SerializationUtils.fromJsonString((String) getView().getFormShowParameter().getCustomParams().get("homeDetailListModel"), AttStatisticQueryParam.class);
        setTabDetail(attStatisticQueryParam);
    }



    private void setTabDetail(AttStatisticQueryParam attStatisticQueryParam){
        DynamicObject staSource= TeamHomeServiceHelper.getInstance().getDynamicObjectByChickSourceId(attStatisticQueryParam);
        // Without a statistics source, the form is left as created, and column names are not set
        // either.
        if (null==staSource){
            return;
        }
        StaTypeEnum staTypeEnum = attStatisticQueryParam.getStaTypeEnum();
        // The service implementation depends on the statistic type, so daily and period queries
        // take different paths.
        IAttStatisticsService attStatisticsService = AttStatisticsServiceHelper.getInstance().getAttStatisticsService(staTypeEnum);

        AttDataSourceModel attStatisticsPersonDetailData = attStatisticsService.getAttStatisticsPersonDetailData(attStatisticQueryParam, 0);
        String unit = attStatisticsPersonDetailData.getUnit();
        List<AttDataSourceDetailsModel> dataList = attStatisticsPersonDetailData.getAttDataSourceDetails();
        // Column names are set before the empty check, so headers are in place even when there are
        // no rows.
        AttStatisticsFormService.getInstance().fieldNameSet(staTypeEnum,"entryentity",this.getView());
        if(CollectionUtils.isEmpty(dataList)){
            return;
        }
        // The label is the query date in system timezone and user format for DAILY, the start
        // month as yyyy-MM for PERIOD, and empty for any other type.
        String dateStr = "";
        if (StaTypeEnum.DAILY == staTypeEnum) {
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(attStatisticQueryParam.getQueryDate());
        } else if (StaTypeEnum.PERIOD == staTypeEnum) {
            dateStr = WTCDateUtils.date2Str(attStatisticQueryParam.getQueryStartDate(), "yyyy-MM");
        }
        List<AttDataSourceDetailsModel> resultList=new ArrayList<>(16);
        for (AttDataSourceDetailsModel attDataSourceDetailsModel : dataList) {
            // When the source's "showdimen" is "1", entries whose statistic value is 0 are left
            // out; the others are kept in their original order.
            if(null!=staSource&&staSource.getString("showdimen").equals("1")){
                if(attDataSourceDetailsModel.getStaValue()==0){
                    continue;
                }
            }
            resultList.add(attDataSourceDetailsModel);
        }
        // Writes the kept entries into the grid, with the unit and date label shared by all rows.
        AttStatisticsFormService.getInstance().fillEntityDetail(this.getModel(), this.getView(), "entryentity", unit, dateStr, resultList);

    }


}
