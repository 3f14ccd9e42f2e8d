/*
 * Lets a mobile user choose which statistics items are shown in each of three groups, with group 1
 * on tab page 1, group 2 on tab page 2 and group 3 on tab page 3, and then saves that choice.
 * Before binding it reads the rule id and config type from the show parameters, opens the
 * requested tab, loads each group's shown and other lists and fills a pair of card entries per
 * group. The page cache holds those six lists as JSON between events: row clicks move an item
 * between the two lists and entries, and save stores the three shown lists. A close flag in the
 * same cache decides whether closing asks the user to confirm losing edits.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryTeamConfigDetailService;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

/**
 * 团队首页--统计配置界面
 *
 */
public class MobileTeamConfigSettingPlugin extends AbstractMobFormPlugin implements RowClickEventListener {

    private static final Log LOG = LogFactory.getLog(MobileTeamConfigSettingPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The loop covers groups 1 to 3, so six card entries share this listener; the trailing
        // digit of each key is the group number that entryRowClick parses back out.
        for (int i = 1; i<4; i++){
            CardEntry showContainer = this.getView().getControl("showentryentity"+i);
            showContainer.addRowClickListener(this);
            CardEntry otherContainer = this.getView().getControl("otherentryentity"+i);
            otherContainer.addRowClickListener(this);
        }
        this.addClickListeners(new String[]{"buttonsave"});
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams != null) {
            // A missing rule id becomes 0; any value whose text is not a whole number makes
            // parseLong throw here.
            String ruleStr = customParams.get("ruleid") != null ? customParams.get("ruleid").toString() : "0";
            Long ruleId = Long.parseLong(ruleStr);
            String configType = (String) customParams.get("configtype");
            // The config type is cached because saveConfig needs it later to choose the statistics
            // type it stores.
            this.getView().getPageCache().put("configtype",configType);
            resetActiveTab(customParams);
            initStatisticConfig(ruleId,configType);
        }
    }

    public void resetActiveTab(Map<String, Object> customParams) {
        // A missing configtab turns into the text "null", which matches no case, so the tab stays
        // as the form opened it.
        String configTab = String.valueOf(customParams.get("configtab"));
        Tab tabap = this.getControl("tabap");
        switch (configTab) {
            case "daycountflex":
            case "periodcountflex":
                tabap.activeTab("tabpageap1");
                break;
            case "dayrankflex":
            case "periodrankflex":
                tabap.activeTab("tabpageap2");
                break;
            case "daychartflex":
            case "periodchartflex":
                tabap.activeTab("tabpageap3");
                break;
            default:
                break;
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Any row click marks the page as edited, even one that ends up moving nothing, so a later
        // close asks for confirmation.
        this.getView().getPageCache().put("opercloseflag", "0");
        CardEntry cardEntry = (CardEntry) evt.getSource();
        String key = cardEntry.getKey();
        // The group is the last character of the key; for example, otherentryentity2 gives group
        // 2. This only works while group numbers stay single digits.
        String num = key.substring(key.length()-1);
        int groupNo = Integer.parseInt(num);
        if (groupNo == 1){
            // The page cache keeps only strings, so each click rebuilds both lists from JSON and
            // writes them back only after a move.
            List<AttDataSourceModel> attDisConEntry  = SerializationUtils.fromJsonStringToList(this.getView().getPageCache()
                    .get("cache_attshow"),AttDataSourceModel.class);
            List<AttDataSourceModel> attOthersConEntry = SerializationUtils.fromJsonStringToList(this.getView().getPageCache()
                    .get("cache_attother"),AttDataSourceModel.class);
            // Group 1 allows up to 9 shown items and the other two groups up to 6. A true result
            // means nothing changed, so the cache is not rewritten.
            if(setEntryDownUpMove(evt, cardEntry, attDisConEntry, attOthersConEntry, groupNo, 9)) {
                return;
            }
            this.getView().getPageCache().put("cache_attshow", SerializationUtils.toJsonString(attDisConEntry));
            this.getView().getPageCache().put("cache_attother", SerializationUtils.toJsonString(attOthersConEntry));
        } else if (groupNo == 2){
            List<AttDataSourceModel> rankDisConEntry  = SerializationUtils.fromJsonStringToList(this.getView().getPageCache()
                    .get("cache_rankshow"),AttDataSourceModel.class);
            List<AttDataSourceModel> rankOthersConEntry = SerializationUtils.fromJsonStringToList(this.getView().getPageCache()
                    .get("cache_rankother"),AttDataSourceModel.class);

            if(setEntryDownUpMove(evt, cardEntry, rankDisConEntry, rankOthersConEntry, groupNo, 6)) {
                return;
            }

            this.getView().getPageCache().put("cache_rankshow", SerializationUtils.toJsonString(rankDisConEntry));
            this.getView().getPageCache().put("cache_rankother", SerializationUtils.toJsonString(rankOthersConEntry));

        }else if (groupNo == 3){
            List<AttDataSourceModel> chartDisConEntry  = SerializationUtils.fromJsonStringToList(this.getView().getPageCache()
                    .get("cache_chartshow"),AttDataSourceModel.class);
            List<AttDataSourceModel> chartOthersConEntry = SerializationUtils.fromJsonStringToList(this.getView().getPageCache()
                    .get("cache_chartother"),AttDataSourceModel.class);

            if(setEntryDownUpMove(evt, cardEntry, chartDisConEntry, chartOthersConEntry, groupNo, 6)) {
                return;
            }
            this.getView().getPageCache().put("cache_chartshow", SerializationUtils.toJsonString(chartDisConEntry));
            this.getView().getPageCache().put("cache_chartother", SerializationUtils.toJsonString(chartOthersConEntry));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals("buttonsave",key)) {
            // The flag goes to 1 before saving so the close below passes beforeClosed without a
            // prompt.
            this.getView().getPageCache().put("opercloseflag", "1");
            LOG.info("teammobilehomeconfig.click.starttime: {}}", System.currentTimeMillis());
            saveConfig();
            LOG.info("teammobilehomeconfig.click.saveConfig.endtime: {}}", System.currentTimeMillis());
            this.getView().close();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        String opCloseFlag = this.getView().getPageCache().get("opercloseflag");
        // Only an explicit 0, set by a row click, triggers the prompt; a page that was never
        // clicked has no flag and closes at once.
        if (opCloseFlag != null && "0".equals(opCloseFlag)) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("backid", this);
            this.getView().showConfirm(ResManager.loadKDString("内容不会保存，是否确认返回。",
                            "MobileTeamConfigSettingPlugin_1", "wtc-wtss-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);
            // The close is cancelled here and repeated from confirmCallBack only if the user
            // agrees.
            beforeClosedEvent.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // The flag is set to 1 before closing again; otherwise beforeClosed would prompt once more
        // and cancel the close.
        if (MessageBoxResult.Yes.equals(result) && "backid".equals(messageBoxClosedEvent.getCallBackId())) {
            this.getView().getPageCache().put("opercloseflag", "1");
            this.getView().close();
        }
    }

    /**
     * Keeps each cached list index equal to its entry row index, since the entries were built in
     * list order and moved items are appended to both. For example, with shown items [A, B, C],
     * clicking show row 1 leaves shown as [A, C] and appends B to the others list and as a new
     * last row of the other entry. Returns true when the caller must stop, which happens for a
     * locked row, an out-of-range row or a full shown list.
     */
    private boolean setEntryDownUpMove(RowClickEvent evt, CardEntry cardEntry, List<AttDataSourceModel> disCon, List<AttDataSourceModel> othersCon, int groupNo, int maxNum) {
        if (StringUtils.equals("showentryentity" + groupNo, cardEntry.getKey())) {
            String showCtrl = (String) this.getModel().getValue("showctrl" + groupNo);
            // A showctrl of 1 marks an item that createConfigEntry loaded as not adjustable, so it
            // cannot be removed from the shown list.
            if (StringUtils.equals(showCtrl, "1")
                    || evt.getRow() >= disCon.size()) {
                return true;
            }
            AttDataSourceModel remove = disCon.remove(evt.getRow());
            othersCon.add(remove);
            int ret = this.getModel().createNewEntryRow("otherentryentity" + groupNo);
            this.getModel().setValue("othertextfield" + groupNo, remove.getAttDataSourceName(),ret);
            this.getModel().deleteEntryRow("showentryentity" + groupNo, evt.getRow());
        } else {
            // The limit is checked before the entry key, so every click that is not on the show
            // entry is refused once the shown list holds maxNum items. For example, group 1
            // already showing 9 items gets the message and nothing moves.
            if (!CollectionUtils.isEmpty(disCon)
                    && disCon.size() >= maxNum) {
                // Locale.ROOT keeps the %d formatting independent of the user's locale.
                this.getView().showMessage(String.format(Locale.ROOT, ResManager.loadKDString("显示配置不允许超过%d个。",
                        "MobileTeamConfigSettingPlugin_0", "wtc-wtss-formplugin", new Object[0]), maxNum));
                return true;
            }
            if (StringUtils.equals("otherentryentity" + groupNo, cardEntry.getKey())
                    && evt.getRow() < othersCon.size()) {
                AttDataSourceModel remove = othersCon.remove(evt.getRow());
                disCon.add(remove);
                this.getModel().deleteEntryRow("otherentryentity" + groupNo, evt.getRow());
                // The new show row gets no showctrl value, so it is not treated as locked and can
                // be clicked back out.
                int ret = this.getModel().createNewEntryRow("showentryentity" + groupNo);
                this.getModel().setValue("showtextfield" + groupNo, remove.getAttDataSourceName(),ret);
            }
        }
        return false;
    }

    private void initStatisticConfig(Long ruleId,String configType) {
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        // The three queries differ only in the last argument, 1, 2 or 3, which is the same group
        // number that saveConfig passes to update.
        Map<String, Object> attConfig = SummaryTeamConfigDetailService.getInstance().queryTeamStaConfigList(userId,
                ruleId, "1", configType,"1");
        Map<String, Object> rankConfig = SummaryTeamConfigDetailService.getInstance().queryTeamStaConfigList(userId,
                ruleId, "1", configType,"2");
        Map<String, Object> chartConfig = SummaryTeamConfigDetailService.getInstance().queryTeamStaConfigList(userId,
                ruleId, "1", configType,"3");
        MobileHomePageBusiness.getInstance().setTeamSchRuleCache(this.getView(), ruleId);
        // Each result map is expected to carry a show list and an others list; the casts are
        // unchecked.
        List<AttDataSourceModel> attDisCon  = (List<AttDataSourceModel>)attConfig.get("show");
        List<AttDataSourceModel> attOthersCon = (List<AttDataSourceModel>)attConfig.get("others");
        List<AttDataSourceModel> rankDisCon  = (List<AttDataSourceModel>)rankConfig.get("show");
        List<AttDataSourceModel> rankOthersCon = (List<AttDataSourceModel>)rankConfig.get("others");
        List<AttDataSourceModel> chartDisCon  = (List<AttDataSourceModel>)chartConfig.get("show");
        List<AttDataSourceModel> chartOthersCon = (List<AttDataSourceModel>)chartConfig.get("others");
        // These six cache entries are the working state that later row clicks edit and that
        // saveConfig reads.
        this.getView().getPageCache().put("cache_attshow", SerializationUtils.toJsonString(attDisCon));
        this.getView().getPageCache().put("cache_attother", SerializationUtils.toJsonString(attOthersCon));
        this.getView().getPageCache().put("cache_rankshow", SerializationUtils.toJsonString(rankDisCon));
        this.getView().getPageCache().put("cache_rankother", SerializationUtils.toJsonString(rankOthersCon));
        this.getView().getPageCache().put("cache_chartshow", SerializationUtils.toJsonString(chartDisCon));
        this.getView().getPageCache().put("cache_chartother", SerializationUtils.toJsonString(chartOthersCon));
        for (int i = 1; i<4; i++){
            if (i==1){
                createConfigEntry(i,attDisCon,attOthersCon);
            } else if (i==2){
                createConfigEntry(i,rankDisCon,rankOthersCon);
            } else if (i==3){
                createConfigEntry(i,chartDisCon,chartOthersCon);
            }
        }
    }

    /**
     * Rows are created in one batch and filled by index 0 to n-1, so entry row i holds list item
     * i, assuming the entry starts empty. A null or empty list leaves its entry with no rows.
     */
    private  void createConfigEntry(int num, List<AttDataSourceModel> displayCon, List<AttDataSourceModel> othersCon){
        IDataModel model = this.getModel();
        if(!CollectionUtils.isEmpty(displayCon)){
            model.batchCreateNewEntryRow("showentryentity" + num,displayCon.size());
            for (int index = 0 ;index < displayCon.size(); index++) {
                model.setValue("showtextfield" + num, displayCon.get(index).getAttDataSourceName(),index);
                // Adjustable items get showctrl 0 and can be moved; all others get 1, which
                // setEntryDownUpMove treats as locked.
                if (displayCon.get(index).isAdjustment()){
                    model.setValue("showctrl" + num,"0",index);
                }else {
                    model.setValue("showctrl" + num,"1",index);
                }
            }
        }
        if(!CollectionUtils.isEmpty(othersCon)){
            model.batchCreateNewEntryRow("otherentryentity" + num,othersCon.size());
            for (int index = 0 ;index < othersCon.size(); index++) {
                model.setValue("othertextfield" + num, othersCon.get(index).getAttDataSourceName(),index);
            }
        }
    }

    /**
     * Only the three shown lists are passed to the service; the others lists stay in the page
     * cache and are not stored.
     */
    private void saveConfig(){
        List<AttDataSourceModel> attDisConfig = SerializationUtils.fromJsonStringToList(this.getView().getPageCache()
                .get("cache_attshow"),AttDataSourceModel.class);
        List<AttDataSourceModel> rankDisConfig =SerializationUtils.fromJsonStringToList( this.getView().getPageCache()
                .get("cache_rankshow"),AttDataSourceModel.class);
        List<AttDataSourceModel> chartDisConfig =SerializationUtils.fromJsonStringToList( this.getView().getPageCache()
                .get("cache_chartshow"),AttDataSourceModel.class);
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        // The scheme id has to be in the page cache already; if it is missing, parseLong throws
        // and nothing is saved.
        long schemeId = Long.parseLong(this.getView().getPageCache().get("cache_id_scheme"));
        // Read as at load: the rule id may come as a number or as text, and a missing one is 0.
        Object ruleParam = this.getView().getFormShowParameter().getCustomParam("ruleid");
        Long ruleId = Long.parseLong(ruleParam != null ? ruleParam.toString() : "0");
        String configType = this.getView().getPageCache().get("configtype");
        LOG.info("teammobilehome saveConfig schemeId: {}ruleId: {}configType: {} ",schemeId, ruleId, configType);
        String teamStaType;
        // Config type A stores statistics type 1 and any other value stores type 2; a config type
        // missing from the cache throws a NullPointerException here.
        if(configType.equals("A")){
            teamStaType = "1";
        }else {
            teamStaType = "2";
        }
        // The three updates share one transaction. Any exception marks it for rollback, so either
        // all three groups are stored or none; the failure is then shown and the page stays open.
        TXHandle txHandle = TX.required();
        try {
            Map<String, String> returnData = new HashMap<>(16);
            // The fifth and sixth arguments give the group number and the same fixed 1 that the
            // load queries used.
            SummaryTeamConfigDetailService.getInstance().update(userId,schemeId,ruleId,attDisConfig,teamStaType,
                    "1", "1",returnData);
            SummaryTeamConfigDetailService.getInstance().update(userId,schemeId,ruleId,rankDisConfig,teamStaType,
                    "2", "1",returnData);
            SummaryTeamConfigDetailService.getInstance().update(userId,schemeId,ruleId,chartDisConfig,teamStaType,
                    "3", "1",returnData);
        } catch (Exception error) {
            txHandle.markRollback();
            String message = ResManager.loadKDString("统计配置信息保存失败。",
                    "MobileTeamConfigSettingPlugin_2", "wtc-wtss-formplugin", new Object[0]);
            LOG.info(message);
            throw new KDBizException(message);
        } finally {
            // Closing in finally ends the transaction handle on both the success and the rollback
            // path.
            txHandle.close();
        }
    }
}
