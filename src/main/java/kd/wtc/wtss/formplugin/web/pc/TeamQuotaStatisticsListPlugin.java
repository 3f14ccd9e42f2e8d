/*
 * Adds a quota statistic for one quota source to each row of a team person list, and lets a user
 * click a row to open that person's quota detail lines in a new tab. The replacement data provider
 * loads the current page's rows and asks the statistics service for values over the date range,
 * admin org and all selected persons. It writes the rounded value and the unit description into
 * the "hisversion" and "changedescription" fields of each row. It also caches, in the page cache,
 * the quota source name and two maps keyed by row id: one to person id and one to quota detail
 * ids. The hyperlink handler reads these cache entries back, so it depends on getData having run
 * for the rows shown.
 */
package kd.wtc.wtss.formplugin.web.pc;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListField;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.SerializationUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.common.model.teamhome.TeamQuotaIndexQueryDto;
import kd.wtc.wtss.business.servicehelper.common.QuotaStatisticIndexService;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;

public class TeamQuotaStatisticsListPlugin extends AbstractListPlugin {

    /**
     * Form id of the detail list opened from a row hyperlink.
     */
    private static final String WTSS_TEAMQTLINEDETAILLIST = "wtss_teamqtlinedetaillist";
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default hyperlink handling so only the detail list below is opened.
        args.setCancel(true);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        ListShowParameter listShowParameter = new ListShowParameter();
        // The caption suffix is the quota source name that getData put in the page cache.
        listShowParameter.setCaption(WTCStringUtils.joinStr(ResManager.loadKDString("定额明细-", "MobileTeamHomeFormPlugin_15", "wtc-wtss-formplugin", new Object[0]), this.getView().getPageCache().get("quotasource")));
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setBillFormId(WTSS_TEAMQTLINEDETAILLIST);
        listShowParameter.setCustomParam("selectYear", customParams.get("startdate"));

        // Keys come back as strings after the JSON round trip, which is why the selected primary
        // key is looked up through String.valueOf.
        Map<String,List<String>> attFileAttItemDetailIdMap = SerializationUtils.fromJsonString(this.getView().getPageCache().get("indexIdAndQuotaDetailIdListMap"),Map.class);

        Map<String,Long> attFilePersonIdMap = SerializationUtils.fromJsonString(this.getView().getPageCache().get("attfile"),Map.class);
        // Nothing is opened when no row is selected.
        if(!WTCCollectionIndexUtil.getEleFromList(getSelectedRows(),0).isPresent()){
            return;
        }
        // Loads only the quota type of the detail lines recorded for the selected row.
        DynamicObject[] qtLineDetailArr = QTLineDetailDBService.lineDetailDao.query("qttype", new QFilter[]{new QFilter("id", "in", attFileAttItemDetailIdMap.get(String.valueOf(this.getSelectedRows().get(0).getPrimaryKeyValue())))});
        // Collapses those lines to distinct quota type ids, which are passed as a parameter and
        // also used as a filter.
        Set<Long> qtTypeSet = Arrays.stream(qtLineDetailArr).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "qttype")).collect(Collectors.toSet());
        listShowParameter.setCustomParam("qttype", qtTypeSet);
        // One filter holds all three, as a later setFilter replaces the one before.
        listShowParameter.getListFilterParameter().setFilter(new QFilter("attfileid.affiliateadminorg", "in", customParams.get("affiliateadminorg"))
                .and(new QFilter("attfilebo.attperson.id","in",attFilePersonIdMap.get(String.valueOf(this.getSelectedRows().get(0).getPrimaryKeyValue()))))
                .and(new QFilter("qttype", "in", qtTypeSet)));
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the default provider so each page of rows is enriched with statistics before
        // display.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                Map<String, Object> customParams = TeamQuotaStatisticsListPlugin.this.getView().getFormShowParameter().getCustomParams();
                // With "keepEmpty" present, rows are returned unchanged, and no statistics are
                // computed or cached.
                if (WTCCollections.isNotEmpty(customParams) && customParams.containsKey("keepEmpty")) {
                    return super.getData(start, limit);
                }
                Date startDate = null;
                Date endDate = null;
                try {
                    // Both dates must be in yyyy-MM-dd form; a parse failure is rethrown as a
                    // KDBizException.
                    startDate = WTCDateUtils.parseDate((String)customParams.get("startdate"), "yyyy-MM-dd");
                    endDate = WTCDateUtils.parseDate((String)customParams.get("enddate"), "yyyy-MM-dd");
                } catch (ParseException e) {
                    throw new KDBizException(e, new ErrorCode("TeamQuotaStatisticsListPlugin.beforeCreateListDataProvider error", e.getMessage()), new Object[0]);
                }
                // This id is both the single key sent in the index map and the key used to read
                // each person's value and detail ids.
                Long quotaAttItemId = (Long)customParams.get("quotaattitem");
                DynamicObject quotaAttItem = SchemaServiceHelper.getInstance().loadQuotaSource(quotaAttItemId);
                TeamQuotaStatisticsListPlugin.this.getView().getPageCache().put("quotasource", quotaAttItem.getString("name"));
                List<Long> attItemIdList = TeamQuotaStatisticsListPlugin.this.getAttItemList(customParams);
                // The request holds one entry: the quota source mapped to the attendance item ids
                // of its entries.
                Map<Long, List<Long>> indexIdAndAttItemIdListMap = Maps.newHashMapWithExpectedSize(1);
                indexIdAndAttItemIdListMap.put(quotaAttItemId, attItemIdList);
                // The person list from the caller covers the whole selection, not only the persons
                // on this page.
                Long[] personIds = ((JSONArray)customParams.get("person")).toArray(new Long[0]);
                // Parsed through its string form so a numeric or string parameter both work.
                long affiliateAdminOrgId = Long.parseLong(String.valueOf(customParams.get("affiliateadminorg")));
                DynamicObjectCollection rows = super.getData(start, limit);
                TeamQuotaIndexQueryDto dto = new TeamQuotaIndexQueryDto();
                dto.setStartDate(startDate);
                dto.setEndDate(endDate);
                dto.setPersonIdList(Arrays.asList(personIds));
                dto.setIndexIdAndAttItemIdListMap(indexIdAndAttItemIdListMap);
                dto.setAdminOrgId(affiliateAdminOrgId);
                // The service fills the result maps on the same dto, which are read back on the
                // next lines.
                QuotaStatisticIndexService.getInstance().getTeamQuotaStatisticData(dto);
                Map<Long, Map<Long, BigDecimal>> personIdAndIndexWithValue = dto.getPersonIdAndIndexWithValue();
                Map<Long, Map<Long, Set<Long>>> indexIdAndQuotaDetailIdListMap = dto.getIndexIdAndQuotaDetailIdListMap();

                // Both maps cover only the current page and are keyed by the row's own id.
                Map<Long,Set<Long>> attFileAttItemDetailIdMap = Maps.newHashMapWithExpectedSize(rows.size());
                Map<Long,Long> attFilePersonIdMap = Maps.newHashMapWithExpectedSize(rows.size());

                for(int i=0; i< rows.size();i++){
                    long personId = rows.get(i).getLong("person_id");
                    attFilePersonIdMap.put(rows.get(i).getLong("id"),personId);
                    Map<Long, BigDecimal> personAttItemMap = personIdAndIndexWithValue.get(personId);
                    // Defaults to "0" so that persons with no value for this quota source still
                    // show a number.
                    rows.get(i).set("hisversion", "0");
                    if (WTCCollections.isNotEmpty(personAttItemMap)) {
                        BigDecimal value = personAttItemMap.get(quotaAttItemId);
                        if (value != null) {
                            // Rounds half up to three decimals and drops trailing zeros, e.g.
                            // 1.23456 becomes "1.235", 2.5000 becomes "2.5" and 3.000 becomes "3".
                            String valueStr = value.setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                            rows.get(i).set("hisversion", valueStr);
                        }
                    }
                    // The unit comes from the quota source, so every row shows the same
                    // description.
                    rows.get(i).set("changedescription", AttitemUnitEnum.of((String)quotaAttItem.get("unit")).getDescription());

                    Map<Long,Set<Long>> quotaAttItemIdMap = indexIdAndQuotaDetailIdListMap.get(personId);
                    if (WTCCollections.isNotEmpty(quotaAttItemIdMap)){
                        // A person with no detail map gets no entry, and the stored value may be
                        // null if the map has no key for this quota source.
                        attFileAttItemDetailIdMap.put(rows.get(i).getLong("id"),quotaAttItemIdMap.get(quotaAttItemId));
                    }
                }
                // Each page load overwrites these entries, so a click uses the maps of the page
                // loaded last.
                TeamQuotaStatisticsListPlugin.this.getView().getPageCache().put("attfile", SerializationUtils.toJsonString(attFilePersonIdMap));
                TeamQuotaStatisticsListPlugin.this.getView().getPageCache().put("indexIdAndQuotaDetailIdListMap",SerializationUtils.toJsonString(attFileAttItemDetailIdMap));
                return rows;
            }

            @Override
            public void setListFields(List<ListField> listFields) {
                // Adds person.boid to the fields the list queries before the base provider sets
                // them up.
                ListField listField = new ListField("person.boid");
                listField.setFieldName("person.boid");
                listField.setEntityName(this.getEntityType().getName());
                listFields.add(listField);
                super.setListFields(listFields);
            }
        });

    }

    /**
     * Returns the attitem base data id of each entry of the quota source, one per entry and in
     * entry order.
     */
    private List<Long> getAttItemList(Map<String, Object> customParams) {
        Long quotaAttItemId = (Long)customParams.get("quotaattitem");
        DynamicObject quotaAttItem = SchemaServiceHelper.getInstance().loadQuotaSource(quotaAttItemId);
        return quotaAttItem.getDynamicObjectCollection("entryentity").stream().map((dy) -> {
            return WTCDynamicObjectUtils.getBaseDataId(dy, "attitem");
        }).collect(Collectors.toList());
    }
}
