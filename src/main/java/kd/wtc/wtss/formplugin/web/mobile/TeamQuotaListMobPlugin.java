/*
 * Shows a mobile team-statistics list with one row per person of an admin org, each holding that
 * person's value for a single quota source over one year. preOpenForm refuses to open without a
 * rule id. initialize hooks the card entry so that entryGridBindData supplies every page itself.
 * On each bind it loads the person ids, which come from the page cache or from a query that then
 * fills the cache. It asks QuotaStatisticIndexService for the page's statistics, formats each
 * value with its unit and writes the rows to both the model and the client payload. Tapping a row
 * opens the person detail form with the same custom parameters plus personid.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.common.model.teamhome.PersonInfoDto;
import kd.wtc.wtp.common.model.teamhome.TeamQuotaIndexQueryDto;
import kd.wtc.wtss.business.servicehelper.common.QuotaStatisticIndexService;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.common.constants.MobileTeamConstants;
import kd.wtc.wtss.common.constants.TeamQuotaListMobConstants;

/**
 * description: 团队统计-计算指标列表插件
 */
public class TeamQuotaListMobPlugin extends AbstractMobFormPlugin implements RowClickEventListener, EntryGridBindDataListener, PullRefreshListener {
    private static final Log LOG = LogFactory.getLog(TeamQuotaListMobPlugin.class);

    /**
     * Only cache_rule_id is checked here; cache_admin_org and currentQuotaSourceId are parsed with
     * Long.parseLong later, so a missing one throws when the list binds rather than at open time.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        Map<String, Object> customParams = args.getFormShowParameter().getCustomParams();

        // 缺少规则参数时，取消页面打开，并提示。
        if (customParams.get("cache_rule_id") == null) {
            args.setCancel(true);
            args.setCancelMessage(MobileTeamConstants.TIPS_PARAMS_ERROR.loadKDString());
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // All three listeners sit on the same card entry, entryentity, which entryGridBindData and
        // entryRowClick also read back.
        CardEntry cardEntry = this.getView().getControl("entryentity");
        cardEntry.addRowClickListener(this);
        // 使用此监听, 不从客户端拿缓存, 加载新的信息
        cardEntry.addDataBindListener(this);
        // 添加下拉刷新的监听
        cardEntry.addPullRefreshlisteners(this);
    }

    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        EntryGridBindDataListener.super.entryGridBindData(e);

        EntryGrid entryGrid = this.getView().getControl("entryentity");
        AbstractGrid.GridState gridState = entryGrid.getEntryState();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        long ruleId = Long.parseLong(formShowParameter.getCustomParam("cache_rule_id"));
        // The grid counts pages from 1 while the service call below gets a 0-based page, so grid
        // page 3 becomes currPage 2.
        int currPage = gridState.getCurrentPageIndex() - 1;
        int pageSize = gridState.getPageRows();

        // 计算实时统计的时候，所需要的personIdList
        List<Long> personIdList = getAndCachePersonIdList();

        // With no persons only flexnodata is shown, and the event data is left unfilled.
        if (CollectionUtils.isEmpty(personIdList)) {
            this.getView().setVisible(Boolean.TRUE, "flexnodata");
            return;
        }
        // 获取统计的年
        String qtDate = this.getView().getFormShowParameter().getCustomParam("qtdate");
        // A qtdate that is missing or doesn't parse yields null, and then today's year is used.
        Date date = WTCDateUtils.str2Date(qtDate, "yyyy-MM-dd");
        Date queryDate;
        if (date == null) {
            queryDate = new Date();
        } else {
            queryDate = date;
        }
        // The whole year containing queryDate bounds the statistics, whatever day of that year
        // qtdate names.
        Date beginDayOfYear = WTCDateUtils.getBeginDayOfYear(queryDate);
        Date endDayOfYear = WTCDateUtils.getEndDayOfYear(queryDate);
        String cacheAdminOrg = formShowParameter.getCustomParam("cache_admin_org");
        TeamQuotaIndexQueryDto teamQuotaIndexQueryDto = QuotaStatisticIndexService.getInstance().getTeamQuotaIndexQueryDto(ruleId,
                beginDayOfYear, endDayOfYear, personIdList, currPage, pageSize,
                "0", Long.parseLong(cacheAdminOrg));

        // The returned value is discarded: the fields read below, the person info map and the
        // per-person value map, are the ones this call fills into the DTO.
        QuotaStatisticIndexService.getInstance().getTeamQuotaStatisticData(teamQuotaIndexQueryDto);
        if (LOG.isInfoEnabled()) {
            LOG.info("TeamQuotaListMobPlugin.entryGridBindData.queryDto:{}", SerializationUtils.toJsonString(teamQuotaIndexQueryDto));
        }

        // Wrapping a possibly null value map lets every person below fall back to an empty quota
        // instead of failing.
        Optional<Map<Long, Map<Long, BigDecimal>>> optionalMap = Optional.ofNullable(teamQuotaIndexQueryDto.getPersonIdAndIndexWithValue());

        // Both early returns happen before beginInit, so they never leave the model in init state.
        if (MapUtils.isEmpty(teamQuotaIndexQueryDto.getPersonInfoMap())) {
            this.getView().setVisible(Boolean.FALSE, "entryentity");
            this.getView().setVisible(Boolean.TRUE, "flexnodata");
            return;
        } else {
            this.getView().setVisible(Boolean.TRUE, "entryentity");
            this.getView().setVisible(Boolean.FALSE, "flexnodata");
        }

        // The total was written together with cache_personid_set, and an empty list has already
        // returned above, so the entry is present here.
        int dataCount = Integer.parseInt(this.getPageCache().get("cache_personid_total"));
        int start = 0;
        int pageCount = 0;
        if (entryGrid.isNeedPaged()) {
            // Ceiling division: 23 persons at 10 rows gives 2 + 1 = 3 pages; 0 persons would give
            // 0, raised to 1.
            pageCount = dataCount / gridState.getPageRows() + (dataCount % gridState.getPageRows() > 0 ? 1 : 0);
            if (pageCount == 0) {
                pageCount = 1;
            }
            // Keeps the grid's page index within 1..pageCount.
            if (gridState.getCurrentPageIndex() < 1) {
                gridState.setCurrentPageIndex(1);
            } else if (gridState.getCurrentPageIndex() > pageCount) {
                gridState.setCurrentPageIndex(pageCount);
            }
            // Offset of this page's first row, e.g. currPage 2 × 10 rows = 20; without paging
            // start stays 0 and pageCount stays 0.
            start = currPage * pageSize;
        }

        // 计数单位
        Long currQuotaSourceId = Long.parseLong(formShowParameter.getCustomParam("currentQuotaSourceId"));

        // The quota source row is looked up by id only to read its unit code.
        HRBaseServiceHelper quotaSourceHelper = new HRBaseServiceHelper("wtp_quotasource");
        // Empty when the quota source is not found or its unit has no entry in UNITMAP.
        String unit = Optional.ofNullable(quotaSourceHelper.queryOne("id,name,unit", currQuotaSourceId))
                .map(o -> TeamQuotaListMobConstants.UNITMAP.get(o.getString("unit")))
                .orElseGet(() -> "");

        // 获取主数据模型
        IDataModel model = getModel();
        // The setValue calls below run between beginInit and the endInit at the end of the method.
        model.beginInit();
        // The entry's entity type is used to build standalone row objects for binding and rules.
        EntityType entryType = model.getDataEntityType().getAllEntities().get("entryentity");
        int size = teamQuotaIndexQueryDto.getPersonInfoMap().size();
        List<RowDataEntity> rowDataEntityList = Lists.newArrayListWithExpectedSize(size);
        // Each element is one row's bind values in grid column order, sent to the client as rows.
        List<Object> rows = Lists.newArrayListWithExpectedSize(size);

        // Rows up to this page's last index, so that a page reached without the pages before it
        // still finds its rows at the page offset.
        model.batchCreateNewEntryRow("entryentity", Math.max(0, start + size - model.getEntryRowCount("entryentity")));

        // Rows are written at absolute indices from start: page 3 with 10 rows writes indices
        // 20..29, which the batch create above guarantees exist.
        int rowIndex = start;
        // Row order follows the iteration order of the person info map returned by the service.
        for (Map.Entry<Long, PersonInfoDto> entry : teamQuotaIndexQueryDto.getPersonInfoMap().entrySet()) {
            // This detached row feeds only the grid binding and rules; the model gets the same
            // values through setValue.
            DynamicObject row = new DynamicObject(entryType);

            Long personId = entry.getKey();
            // 取当前计算指标来源的值，保留三位小数并拼接计数单位
            String quota =
                    optionalMap.map(map -> map.get(personId))
                            .map(map -> map.get(currQuotaSourceId))
                            .map(o -> {
                                // Rounded to three places, then trailing zeros dropped: 1.23456
                                // gives 1.235, 2.50000 gives 2.5, and 12.000 gives 12, since
                                // toPlainString avoids the 1.2E+1 form.
                                StringBuilder sb = new StringBuilder();
                                sb.append(o.setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString())
                                        .append(unit);
                                return sb.toString();
                            })
                            .orElseGet(() -> "");
            row.set("personid", personId);
            row.set("quota", quota);
            model.setValue("personid", personId, rowIndex);
            model.setValue("quota", quota, rowIndex);
            PersonInfoDto value = entry.getValue();
            // Without person info only personid and quota are filled for the row.
            if (value != null) {
                row.set("avatar", value.getHeadSculpture());
                row.set("name", value.getPersonName());
                row.set("number", value.getNumber());
                row.set("cmpage", value.getCmpAge());
                row.set("position", value.getPosition());
                model.setValue("avatar", value.getHeadSculpture(), rowIndex);
                model.setValue("name", value.getPersonName(), rowIndex);
                model.setValue("number", value.getNumber(), rowIndex);
                model.setValue("cmpage", value.getCmpAge(), rowIndex);
                model.setValue("position", value.getPosition(), rowIndex);
            }

            // Carrying the absolute index keeps the bind context and the rules aligned with the
            // model rows.
            RowDataEntity rowDataEntity = new RowDataEntity(rowIndex, row);
            BindingContext bindCtx = new BindingContext(entryType, rowDataEntity.getDataEntity(), rowDataEntity.getRowIndex());
            // Converts the row into the value list the grid's columns expect.
            List<Object> rowData = entryGrid.getRowBindValue(bindCtx);
            rowDataEntityList.add(rowDataEntity);
            rows.add(rowData);

            rowIndex++;
        }
        // Form rules configured on the grid run once over this page's rows as an Initialized
        // event.
        if (entryGrid.getRuleCount() > 0) {
            RuleContainer ruleContainer = this.getView().getService(RuleContainer.class);
            ruleContainer.raise(new RaiseEventSource(RaiseEventType.Initialized, rowDataEntityList, entryType), new FormRuleExecuteContext(this.getView()));
        }
        // rowcount and datacount both carry the total number of persons, not this page's size;
        // pagecount is 0 when the grid isn't paged.
        e.getData().put("rowcount", dataCount);
        e.getData().put("rows", rows);
        e.getData().put("pagecount", pageCount);
        e.getData().put("datacount", dataCount);

        model.endInit();
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // evt.getRow() indexes the model entry directly, which matches because rows were written
        // at their absolute indices.
        RowClickEventListener.super.entryRowClick(evt);

        DynamicObject entry = getModel().getEntryEntity("entryentity").get(evt.getRow());
        String quota = entry.getString("quota");

        // A blank quota means there is no value to drill into, so no form opens.
        if (StringUtils.isBlank(quota)) {
            this.getView().showErrorNotification(MobileTeamConstants.TIPS_NO_QUOTA_DETAIL.loadKDString());
            return;
        }
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("wtss_teamquotapersonmob");
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        // All of this form's custom parameters are copied, so the detail form passes its own
        // cache_rule_id check and queries the same rule, org and year; personid goes as a string
        // and is parsed there.
        showParameter.getCustomParams().putAll(this.getView().getFormShowParameter().getCustomParams());
        showParameter.setCustomParam("personid", String.valueOf(entry.get("personid")));
        this.getView().showForm(showParameter);
    }

    @Override
    public void pullRefesh(PullRefreshEvent evt) {
        // Only the refresh operation is invoked; the page cache keys holding the person list
        // aren't touched here.
        this.getView().invokeOperation("refresh");
    }

    /**
     * 获取行政组织下当年的人员id列表，并缓存到页面缓存。
     */
    private List<Long> getAndCachePersonIdList() {
        // A cache hit skips the person query, so paging reuses the list built on the first bind.
        String cachePersonIdSetList = getPageCache().get("cache_personid_set");
        List<Long> personIdList;
        if (StringUtils.isBlank(cachePersonIdSetList)) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String qtDate = formShowParameter.getCustomParam("qtdate");
            Date date = WTCDateUtils.str2Date(qtDate, "yyyy-MM-dd");
            // As in entryGridBindData, a missing or unparseable qtdate gives the current year.
            if (date == null) {
                date = new Date();
            }
            Date beginDayOfYear = WTCDateUtils.getBeginDayOfYear(date);
            Date endDayOfYear = WTCDateUtils.getEndDayOfYear(date);
            String cacheAdminOrg = formShowParameter.getCustomParam("cache_admin_org");
            Set<Long> adminOrgIdSet = Sets.newHashSet(Long.parseLong(cacheAdminOrg));
            // The result is copied into a new ArrayList before it is cached and returned.
            personIdList = new ArrayList<>(TeamHomeServiceHelper.getInstance().getPersonId(beginDayOfYear, endDayOfYear, adminOrgIdSet));

            // An empty result is not cached, so the next bind queries again.
            if (CollectionUtils.isNotEmpty(personIdList)) {
                // 缓存起来，换页等减少对这个list的依赖
                getPageCache().put("cache_personid_set", SerializationUtils.toJsonString(personIdList));
                getPageCache().put("cache_personid_total", String.valueOf(personIdList.size()));
            }
        } else {
            personIdList = SerializationUtils.fromJsonString(cachePersonIdSetList, List.class);
        }
        return personIdList;
    }
}
