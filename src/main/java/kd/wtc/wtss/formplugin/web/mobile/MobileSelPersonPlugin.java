/*
 * Lets a mobile team user pick an employee and open that person's quota details. On creation it
 * loads the first page of attendance files visible to the current user and pushes them as JSON to
 * the custom control "customcontrolap". The control raises custom events back to this plugin: a
 * search reruns the query by keyword within the admin org passed by the opener, a selection checks
 * the chosen person's quota statistics for the calendar year of "qtdate", and a close returns null
 * to the parent. Search and selection read the opener's custom params "cache_admin_org" and
 * "qtdate", and selection also reads "cache_rule_id", so the opener must supply them.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.MobilePersonSelHelper;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.UserCustomParam;
import kd.wtc.wtbs.common.model.UserListEntry;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.common.model.teamhome.TeamQuotaIndexQueryDto;
import kd.wtc.wtss.business.servicehelper.common.QuotaStatisticIndexService;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.constants.MobileTeamConstants;

/**
 * @Description 移动端员工选择界面事件插件
 */
public class MobileSelPersonPlugin extends AbstractMobFormPlugin {

    // 每次显示的数据大小
    private static final int INITPAGESIZE = 20;

    /**
     * Queries page 0 with 20 rows, leaving out the current user and authorising against field
     * attfilebasef7 of wtss_pcteamhome; the serialised query settings go to the control with the
     * results under cusParam_searchParam.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String,Object> customParam = Maps.newHashMapWithExpectedSize(3);
        Long userId = BillUnifyService.getUserId(this.getView());
        // Without a user id the query cannot be scoped to a user, so the form fails with a
        // business exception instead of showing a list.
        if (Objects.isNull(userId)){
            throw new KDBizException(
                    new ErrorCode("500", ResManager.loadKDString("未获取到当前用户信息，请重试。","MobileSelPersonPlugin_1",
                            "wtc-wtss-formplugin")
                    ));
        }
        UserCustomParam userCustomParam = new UserCustomParam();
        userCustomParam.setUserId(String.valueOf(userId));
        userCustomParam.setSearchContent(null);
        userCustomParam.setPageSize(INITPAGESIZE);
        userCustomParam.setPageNum(0);
        userCustomParam.setAppId(this.getView().getFormShowParameter().getAppId());
        //界面F7需要动态授权
        userCustomParam.setAuthField("attfilebasef7");
        userCustomParam.setAuthEntity("wtss_pcteamhome");
        userCustomParam.setContainCurrentUser(false);

        customParam.put("cusParam_searchParam",JSONObject.toJSONString(userCustomParam));
        MobilePersonSelHelper instance = MobilePersonSelHelper.getInstance();
        Page<DynamicObject> dynamicObjectPage = instance.getAttFileF7ByName(userCustomParam);
        List<Map<String,String>> mapList = instance.getFileF7Result(dynamicObjectPage.getListRecords());
        int totalPage = dynamicObjectPage.getTotalPage();

        customParam.put("cusParam_searchData", this.transUserListObject(mapList));
        // The total page count goes to the control as JSON text next to the row data, so the
        // control can tell whether more pages exist.
        customParam.put("cusParam_searchPage", JSONObject.toJSONString(totalPage));
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        customcontrol.setData(customParam);
    }

    /**
     * Maps each query row to a UserListEntry and returns the list as one JSON array string; one
     * person-info lookup runs per row, so a 20-row page makes 20 lookups.
     */
    private String transUserListObject(List<Map<String,String>> mapList){
        List<UserListEntry> userList = new ArrayList<>(mapList.size());
        for (Map<String, String> item : mapList) {
            //如果有头像返回头像，否则默认为空
            String imgUrl = "";
            // A missing or non-numeric attperson.id makes Long.parseLong throw and aborts the
            // whole list.
            Map<String,Object> personBaseInfo = HRPIMServiceImpl.getInstance().getPersonBaseInfo(Long.parseLong(item.get("attperson.id")));
            if(personBaseInfo!=null && personBaseInfo.get("headsculpture")!=null){
                String headsculpture= personBaseInfo.get("headsculpture").toString();
                // An empty value or the default_person_82_82 picture leaves imgUrl as the empty
                // string; only other values become full image URLs.
                if(!HRStringUtils.isEmpty(headsculpture) && !headsculpture.contains("default_person_82_82")){
                    imgUrl = HRImageUrlUtil.getImageFullUrl(headsculpture);
                }
            }

            // The person name is passed twice, and the row keys boid, id and org.name fill the
            // remaining fields.
            UserListEntry userListEntry = new UserListEntry(imgUrl,item.get("attperson.id"),item.get("attperson.name"),
                    item.get("attperson.name"), item.get("boid"), item.get("id"), item.get("org.name"));
            userList.add(userListEntry);
        }
        return JSONObject.toJSONString(userList);
    }

    /**
     * Routes events by name from the custom control; any other event name falls through to the
     * empty default and is ignored.
     */
    @Override
    public void customEvent(CustomEventArgs evt) {
        String eventName = evt.getEventName();
        String eventArgs = evt.getEventArgs();
        switch (eventName) {
            case "employee_search":
                searchEmployee(eventArgs);
                break;
            case "employee_select":
                selectEmployee(eventArgs);
                break;
            case "employee_close":
                // Null is returned to the parent before closing, so no selection is passed back.
                getView().returnDataToParent(null);
                getView().close();
                break;
            default:
        }
    }

    /**
     * The event args are the UserCustomParam JSON sent by the control; the period becomes the
     * first day of the qtdate year up to the start of that year's last day.
     */
    private void searchEmployee(String eventArgs){
        UserCustomParam userCustomParam = JSONObject.parseObject(eventArgs,UserCustomParam.class);
        //获取个人额度起始时间和结束时间
        long adminOrgId = Long.parseLong(this.getView().getFormShowParameter().getCustomParam("cache_admin_org"));
        Date currentDate=WTCDateUtils.str2Date(this.getView().getFormShowParameter().getCustomParam("qtdate"),"yyyy-MM-dd");
        userCustomParam.setStartDate(WTCDateUtils.getBeginDayOfYear(currentDate));
        userCustomParam.setEndDate(WTCDateUtils.getDayBegin(WTCDateUtils.getEndDayOfYear(currentDate)));

        //模糊查询员工信息
        String key = Objects.toString(userCustomParam.getSearchContent(), "");
        Map<String,Object> customParam = Maps.newHashMapWithExpectedSize(3);
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        MobilePersonSelHelper queryInstance = MobilePersonSelHelper.getInstance();
        //查询关键字不为空时按关键字查询，否则返回空数据
        if (!StringUtils.isEmpty(key )) {
            // The user id is replaced by "0", the current user is included, and rows are limited
            // to the opener's admin org.
            userCustomParam.setUserId("0");
            userCustomParam.setSearchContent(key);
            userCustomParam.setContainCurrentUser(true);
            userCustomParam.setAffiliateAdminOrgId(adminOrgId);
            //按关键字查询所属行政组织下的考勤档案
            Page<DynamicObject> attFileF7ByName = queryInstance.getAttFileF7ByName(userCustomParam);
            List<Map<String,String>> mapList = queryInstance.getFileF7Result(attFileF7ByName.getListRecords());
            int totalPage = attFileF7ByName.getTotalPage();
            customParam.put("cusParam_searchData",this.transUserListObject(mapList));
            customParam.put("cusParam_searchPage", JSONObject.toJSONString(totalPage));
        }
        // With an empty keyword an empty map is still sent to the control.
        customcontrol.setData(customParam);
    }

    /**
     * The selected entry's person id must be numeric or Long.valueOf throws. The query covers that
     * single person from the first to the last day of the qtdate year; unlike the search, the end
     * date is not moved to the start of its day.
     */
    private void selectEmployee(String eventArgs){
        UserListEntry userListEntry = JSONObject.parseObject(eventArgs, UserListEntry.class);
        //获取人员信息
        List<Long> personIdList = new ArrayList<>(1);
        Long personId = Long.valueOf(userListEntry.getPersonId());
        personIdList.add(personId) ;

        //页面上获取额度时间，规则ID
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Date qtDate = WTCDateUtils.str2Date(formShowParameter.getCustomParam("qtdate"),"yyyy-MM-dd");
        long ruleId = Long.parseLong(formShowParameter.getCustomParam("cache_rule_id"));
        Date startDate = WTCDateUtils.getBeginDayOfYear(qtDate);
        Date endDate = WTCDateUtils.getEndDayOfYear(qtDate);

        //根据人员Id，规则，起始时间,考勤项目ID获取最新的个人额度统计数据
        TeamQuotaIndexQueryDto queryDto = new TeamQuotaIndexQueryDto();
        queryDto.setPersonIdList(personIdList);
        queryDto.setStartDate(startDate);
        queryDto.setEndDate(endDate);
        //设置行政组织ID
        Long adminOrgId = Long.valueOf((String) this.getView().getFormShowParameter().getCustomParam("cache_admin_org"));
        queryDto.setAdminOrgId(adminOrgId);
        // The quota items to count come from the rule in cache_rule_id together with the argument
        // "0".
        Map<Long, List<Long>> indexIdAndAttItemIdListMap = SchemaServiceHelper.getInstance().getQuotaItemIds(ruleId, "0");
        queryDto.setIndexIdAndAttItemIdListMap(indexIdAndAttItemIdListMap);
        // The return value is not read; the check below depends on this call filling the quota
        // detail map on queryDto itself.
        QuotaStatisticIndexService.getInstance().getTeamQuotaStatisticData(queryDto);
        //没有额度明细时提示，否则打开额度明细界面
        if (queryDto.getIndexIdAndQuotaDetailIdListMap() == null || queryDto.getIndexIdAndQuotaDetailIdListMap().size() == 0){
            String message = MobileTeamConstants.TIPS_NO_QUOTA_DETAIL.loadKDString();
            this.getView().showErrorNotification(message);
        }else {
            //数据不为空时跳转界面
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("wtss_teamquotapersonmob");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            //将当前界面的参数传递到新界面
            showParameter.getCustomParams().putAll(this.getView().getFormShowParameter().getCustomParams());
            //将查询到的人员信息带入到传递参数中
            showParameter.setCustomParam("personid", userListEntry.getPersonId());
            this.getView().showForm(showParameter);
        }
    }
}
