/*
 * Shows one person's quota for one quota source on mobile: a total line plus one card row per
 * quota detail. preOpenForm cancels opening unless "currentQuotaSourceId" is passed.
 * beforeBindData reads "personid", the source id and a JSON TeamQuotaIndexQueryDto from the show
 * parameters. It formats the total with the source's unit and loads the detail rows from
 * wtss_qtlinedetail by the ids the dto lists. The unit is put in the page cache in beforeBindData
 * and read again for every row. Clicking a row flips that row's "isdisplay" flag.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtp.common.model.teamhome.TeamQuotaIndexQueryDto;
import kd.wtc.wtss.common.constants.MobileTeamConstants;
import kd.wtc.wtss.common.constants.TeamQuotaListMobConstants;

/**
 * 项目当前额度详细信息
 *
 */
public class TeamQuotaDetailMobPlugin extends AbstractMobFormPlugin implements RowClickEventListener {

    /**
     * 默认需要查询的字段
     */
    private static final String[] PROPERTIES = {
            "qttype.name", "usestartdate", "useenddate", "ownvalue", "usablevalue",
            "freezevalue", "usedvalue", "canbeodvalue", "useodvalue", "cdedvalue", "pastvalue"
    };



    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        Map<String, Object> customParams = args.getFormShowParameter().getCustomParams();
        // Only the source id is checked here; without it the form is not shown and a parameter
        // error message is returned.
        if (customParams.get("currentQuotaSourceId") == null) {
            args.setCancel(true);
            args.setCancelMessage(MobileTeamConstants.TIPS_PARAMS_ERROR.loadKDString());
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registered in initialize so entryRowClick receives clicks on "entryentity" rows.
        CardEntry cardEntry = this.getView().getControl("entryentity");
        cardEntry.addRowClickListener(this);
    }

    /**
     * 该方法在页面控件绑定数据没有应用行上的状态、格式、值的规则前触发，这里可以通过动态加载指定文本空间来补充和完善表单的呈现
     *
     * @param args
     */
    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Both ids arrive as strings in the custom params and are parsed to long for the map
        // lookups below.
        long personId = Long.parseLong(formShowParameter.getCustomParam("personid"));
        long sourceId = Long.parseLong(formShowParameter.getCustomParam("currentQuotaSourceId"));

        HRBaseServiceHelper quotaSourceHelper = new HRBaseServiceHelper("wtp_quotasource");
        // Wrapped so that a missing source leads to a null unit and an empty name rather than an
        // exception.
        Optional<DynamicObject> source = Optional.ofNullable(
                quotaSourceHelper.queryOne("id,name,unit", sourceId));

        TeamQuotaIndexQueryDto queryDto = SerializationUtils.fromJsonString(
                formShowParameter.getCustomParam("teamquotaindexquerydto"),
                TeamQuotaIndexQueryDto.class
        );

        // The dto maps person id to source id to quota value.
        Optional<Map<Long, Map<Long, BigDecimal>>> resultMap = Optional.ofNullable(queryDto.getPersonIdAndIndexWithValue());
        // The source's unit code is turned into display text through UNITMAP; the result is null
        // when the source or its mapping is absent.
        String unit = source.map(dy ->
                TeamQuotaListMobConstants.UNITMAP.get(dy.getString("unit"))
        ).orElseGet(() -> null);
        // Cached here because setEntryEntity appends the same unit to every row.
        this.getPageCache().put("unit", unit);
        // Rounded to three places, then trailing zeros dropped, e.g. 7.5000 gives "7.5" and 10.000
        // gives "10" before the unit is appended. An empty string means the person has no value
        // for this source.
        String quota = resultMap.map(map -> map.get(personId))
                .map(map -> map.get(sourceId))
                .map(val -> val.setScale(3, RoundingMode.HALF_UP)
                        .stripTrailingZeros().toPlainString() + unit
                )
                .orElseGet(() -> "");

        // 人员下该指标分配的明细
        Set<Long> quotaDetailIds = Optional.ofNullable(queryDto.getIndexIdAndQuotaDetailIdListMap())
                .map(map -> map.get(personId))
                .map(map -> map.get(sourceId))
                .orElseGet(Sets::newHashSet);

        // With no total or no detail ids the data panel is hidden and no entry rows are loaded.
        if ("".equals(quota) || quotaDetailIds.isEmpty()) {
            getView().setVisible(false, "datapanel");
            return;
        }

        // The template puts the source name in {0} and the formatted quota in {1}.
        String quotaDesc = ResManager.loadKDString("{0}共：{1}", "TeamQuotaDetailMobPlugin_0", "wtc-wtss-formplugin",
                source.map(dy -> dy.getString("name")).orElseGet(() -> ""), quota);
        getModel().setValue("quota", quotaDesc);
        // 查询额度明细并填充分录
        setEntryEntity(ImmutableMap.of(
                "quotaDetailIds", quotaDetailIds
        ));
    }

    /**
     * 分录行点击
     *
     * @param evt
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        // A null flag counts as shown, so the first click sets it to false and each later click
        // flips it.
        boolean isDisplay = !Boolean.FALSE.equals(getModel().getValue("isdisplay", evt.getRow()));
        getModel().setValue("isdisplay", !isDisplay, evt.getRow());
    }


    /**
     * 查询额度明细并填充分录
     *
     * @param params
     */
    private void setEntryEntity(Map<String, Object> params) {
        String selectProperties = String.join(",", PROPERTIES);
        Object quotaDetailIds = params.get("quotaDetailIds");
        QFilter idFilter = new QFilter("id", "in", quotaDetailIds);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtss_qtlinedetail");
        DynamicObject[] details = detailHelper.query(selectProperties, new QFilter[]{idFilter});

        IDataModel model = getModel();
        // Old rows are cleared first so a reload does not accumulate rows. When no detail is found
        // the entry stays empty and "flexnodata" stays visible.
        model.deleteEntryData("entryentity");
        if (ArrayUtils.isEmpty(details)) {
            return;
        }

        getView().setVisible(false, "flexnodata");

        // Rows are created in one batch so that row i matches details[i].
        model.batchCreateNewEntryRow("entryentity", details.length);
        for (int i = 0; i < details.length; i++) {
            DynamicObject detail = details[i];
            if (detail != null) {
                for (String prop : PROPERTIES) {
                    // The entry field for the type name is "qttypename"; every other property goes
                    // to the field with its own name.
                    if ("qttype.name".equals(prop)) {
                        model.setValue("qttypename", detail.get(prop), i);
                        continue;
                    }
                    model.setValue(prop, detail.get(prop), i);
                }
                // Usable value rounded to one place, e.g. 2.35 becomes 2.4, then the cached unit
                // is appended for the card title.
                BigDecimal quota = detail.getBigDecimal("usablevalue")
                        .setScale(1, RoundingMode.HALF_UP);
                this.getModel().setValue("qttypequota", quota + getPageCache().get("unit"), i);
            }

        }
    }

}
