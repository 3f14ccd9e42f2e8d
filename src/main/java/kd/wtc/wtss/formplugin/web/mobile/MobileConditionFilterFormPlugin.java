/*
 * Drives the mobile attendance bill filter popup. preOpenForm cancels the opening when view rights
 * are missing, and beforeBindData fills the bill type, date, status and org controls from the
 * parent's custom parameters. The current choices live in page-cache keys cacheBillType,
 * cacheTimeRange and cacheBillStatus, which propertyChanged keeps in step with the controls. On
 * toolsave the plugin checks bill rights, org permission and date span in that order, then returns
 * the cached choices to the parent and closes. Toolreset restores the defaults, and beforeF7Select
 * limits the org picker to the orgs the user may see.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtss.business.servicehelper.mobile.MobileBillPageBusiness;
import kd.wtc.wtss.common.constants.MobileBillConstants;
import kd.wtc.wtss.common.constants.MobileConfConstants;

/**
 * Description: 考勤移动端条件筛选弹窗插件
 *
 *
 */
public class MobileConditionFilterFormPlugin extends AbstractMobFormPlugin implements BeforeF7SelectListener {

	/**
	 * One business helper obtained through getInstance and shared by every handler for rights,
	 * default bill type and date-range checks.
	 */
	private final MobileBillPageBusiness mobileBillPageBusiness = MobileBillPageBusiness.getInstance();
	private static final Log logger = LogFactory.getLog(MobileConditionFilterFormPlugin.class);

	@Override
	public void preOpenForm(PreOpenFormEventArgs args) {
		super.preOpenForm(args);
		String workspace = args.getFormShowParameter().getCustomParam("workspace");
		logger.info("MobileConditionFilterFormPlugin.preOpenForm workspace={}", workspace);
		// The team homepage workspace checks the rights for viewing others' bills under "wtss".
		// Every other caller is checked against the app id of the show parameter.
		if (HRStringUtils.isNotEmpty(workspace) && "workspace_teamhomepage".equals(workspace)) {
			if (!mobileBillPageBusiness.hasViewRightForOther("wtss")) {
				// 设置取消打开页面
				args.setCancel(true);
				args.setCancelMessage(MobileBillConstants.NO_VIEW_RIGHT_FOR_OTHER.loadKDString());
			}
		} else {
			if (!mobileBillPageBusiness.hasViewRight(args.getFormShowParameter().getAppId())) {
				// 设置取消打开页面
				args.setCancel(true);
				args.setCancelMessage(MobileBillConstants.NO_VIEW_RIGHT.loadKDString());
			}
		}
	}

	@Override
	public void registerListener(EventObject eo) {
		super.registerListener(eo);
		// The org F7 listener is needed so that beforeF7Select can narrow the org picker before it
		// opens.
		this.addClickListeners("toolreset", "toolsave");
		((OrgEdit)this.getControl("org")).addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// 初始化传递过来的单据状态
		String billStatus = formShowParameter.getCustomParam("cacheBillStatus");
		String timeRange = formShowParameter.getCustomParam("cacheTimeRange");
		String billType = formShowParameter.getCustomParam("cacheBillType");
		String orgId = formShowParameter.getCustomParam("cacheBillOrg");
		// The same workspace test as in preOpenForm: an empty workspace selects the user's own
		// rights, and any other value selects the rights for others.
		String workspace = this.getView().getFormShowParameter().getCustomParam("workspace");
		if (HRStringUtils.isNotEmpty(workspace) && "workspace_teamhomepage".equals(workspace)) {
			// In the team homepage the org field is hidden, so the returned org stays whatever the
			// parent passed in.
			this.getView().setVisible(Boolean.FALSE, new String[]{"org"});
		}
		if (StringUtils.isNotBlank(orgId)) {
			// The org arrives as a string id. Long.valueOf throws on text that is not numeric,
			// which is why the blank check comes first.
			this.getModel().setValue("org",Long.valueOf(orgId));
			this.getPageCache().put("cacheBillOrg",orgId);
		}
		logger.info("MobileConditionFilterFormPlugin.beforeBindData workspace={}", workspace);
		Map<String, Boolean> formRights = HRStringUtils.isEmpty(workspace) ? mobileBillPageBusiness.getFormRights(this.getView().getFormShowParameter().getAppId()) : mobileBillPageBusiness.getFormRightsForOther("wtss");
		Map<String, Boolean> billTypeRights = HRStringUtils.isEmpty(workspace)
				? mobileBillPageBusiness.getBillTypeRights(formRights)
				: mobileBillPageBusiness.getBillTypeRightsForOther(formRights);
		// A passed bill type is kept only when its right is TRUE. A missing or false entry falls
		// back to the default type, and if no type is allowed at all an error is shown while
		// binding goes on with an empty type.
		if (StringUtils.isEmpty(billType) || !Boolean.TRUE.equals(billTypeRights.get(billType))) {
			billType = mobileBillPageBusiness.getDefaultBillType(billTypeRights);
			if (StringUtils.isEmpty(billType)) {
				this.getView().showErrorNotification(MobileBillConstants.NO_VIEW_RIGHT.loadKDString());
			}
		}

		Map<String, String> billTypeControls = Maps.newLinkedHashMap();
		billTypeControls.put(MobileConfConstants.BillTypes.G.getType(), "radiowtom");
		billTypeControls.put(MobileConfConstants.BillTypes.F.getType(), "radiowtabm");
		billTypeControls.put(MobileConfConstants.BillTypes.H.getType(), "radiowtam");
		billTypeControls.put(MobileConfConstants.BillTypes.I.getType(), "radiowtpm");
		billTypeControls.put(MobileConfConstants.BillTypes.J.getType(), "radiowts");
		// Only types whose right is FALSE are locked. A type missing from the rights map keeps its
		// radio button enabled.
		String[] disableControls = billTypeRights.entrySet().stream().filter(entry -> Boolean.FALSE.equals(entry.getValue()))
				.map(entry -> billTypeControls.get(entry.getKey())).toArray(String[]::new);
		if (ArrayUtils.isNotEmpty(disableControls)) {
			WTCFormUtils.lockRadioFields(this.getView(), disableControls);
		}

		this.getModel().setValue("radiogroupbilltype", billType);
		this.getPageCache().put("cacheBillType", billType);
		if (!StringUtils.isEmpty(timeRange)) {
			// The template is 39 characters long, so a shorter value such as "3" is a radio option
			// code. A longer value is a "start;end" pair, which fills both date fields.
			if (timeRange.length() < "yyyy-MM-dd HH:mm:ss;yyyy-MM-dd HH:mm:ss".length()) {
				this.getModel().setValue("radiogroupbilldate", timeRange);
			} else {
				String[] dateArray = timeRange.split(";");
				this.getModel().setValue("daterangefield_startdate", WTCDateUtils.str2Date(dateArray[0], "yyyy-MM-dd HH:mm:ss"));
				this.getModel().setValue("daterangefield_enddate", WTCDateUtils.str2Date(dateArray[1], "yyyy-MM-dd HH:mm:ss"));
			}
			this.getPageCache().put("cacheTimeRange", timeRange);
		} else {
			// With no passed range, radio option "3" becomes the default and is cached the same
			// way.
			this.getModel().setValue("radiogroupbilldate", "3");
			this.getPageCache().put("cacheTimeRange", "3");
		}
		if (StringUtils.isEmpty(billStatus)) {
			Set<String> billSatus = new HashSet<>(8);
			// 默认为全部
			billSatus.add(MobileBillConstants.MAP_BILL_STATUS.get("checkall"));
			this.getPageCache().put("cacheBillStatus", SerializationUtils.toJsonString(billSatus));
		} else {
			// Statuses arrive comma-separated, and initCheckControl ticks the matching boxes.
			Set<String> billSatus = Sets.newHashSet(WTCStringUtils.split(billStatus, ","));
			this.initCheckControl(billSatus);
			this.getPageCache().put("cacheBillStatus", SerializationUtils.toJsonString(billSatus));
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (StringUtils.equals(key, "toolsave")) {
			String cachedBillType = this.getPageCache().get("cacheBillType");
			// Save refuses to go on without a cached type, because checkBillAuth and the date
			// check both need it, and the date check parses it as an integer.
			if (StringUtils.isBlank(cachedBillType)) {
				this.getView().showErrorNotification(MobileBillConstants.NO_VIEW_RIGHT.loadKDString());
				return;
			}
			if (!this.checkBillAuth(cachedBillType)) {
				return;
			}
			//检查所选组织是否仍在权限范围内
			if (!this.containsOrg()){
				this.getView().showErrorNotification(MobileBillConstants.RIGHT_HAS_CHANGED.loadKDString());
				return;
			}
			//检查时间范围
			if (this.getModel().getValue("radiogroupbilldate")==null&&!this.checkDateRange()){
				int billType = Integer.parseInt(cachedBillType);
				BillSystemParamRange range = mobileBillPageBusiness.getBillSystemParamRange(billType);
				String unit = mobileBillPageBusiness.genUnitStr(range);
				this.getView().showMessage(String.format(Locale.ROOT, ResManager.loadKDString("最大可查询日期范围为%1$s", "MobileConditionFilterFormPlugin_0", "wtc-wtss-formplugin", new Object[0]),
						range.getRange()) + unit);
				return;
			}
			Map<String, String> returnMap = new HashMap<>(3);
			Set<String> billStatus = SerializationUtils.fromJsonString(this.getPageCache().get("cacheBillStatus"), Set.class);
			// Unticking every box leaves an empty set, and in that case no cacheBillStatus key is
			// returned at all.
			if (!CollectionUtils.isEmpty(billStatus)) {
				returnMap.put("cacheBillStatus", String.join(",", billStatus));
			}
			Object org = getModel().getValue("org");
			// With no org chosen, a null id is returned, which clears the parent's org filter.
			returnMap.put("cacheBillOrg",org instanceof DynamicObject ?((DynamicObject) org).getPkValue().toString():null);
			returnMap.put("cacheBillType", this.getPageCache().get("cacheBillType"));
			String rangeStart = getStartDateAsString();
			// An empty start string means no custom range, so the cached radio code is returned.
			// Otherwise the result looks like "yyyy-MM-dd HH:mm:ss;yyyy-MM-dd 23:59:59".
			if (StringUtils.isEmpty(rangeStart)) {
				returnMap.put("cacheTimeRange", this.getPageCache().get("cacheTimeRange"));
			} else {
				String rangeEnd = getEndDateAsString();
				returnMap.put("cacheTimeRange", rangeStart + ";" + rangeEnd);
			}
			this.getView().returnDataToParent(returnMap);
			this.getView().close();
		} else if (StringUtils.equals(key, "toolreset")) {
			String workspace = this.getView().getFormShowParameter().getCustomParam("workspace");
			Map<String, Boolean> formRights = HRStringUtils.isEmpty(workspace)
					? mobileBillPageBusiness.getFormRights(this.getView().getFormShowParameter().getAppId())
					: mobileBillPageBusiness.getFormRightsForOther("wtss");
			Map<String, Boolean> billTypeRights = HRStringUtils.isEmpty(workspace)
					? mobileBillPageBusiness.getBillTypeRights(formRights)
					: mobileBillPageBusiness.getBillTypeRightsForOther(formRights);
			// Reset stops before changing anything when no bill type is allowed.
			String billType = mobileBillPageBusiness.getDefaultBillType(billTypeRights);
			if (StringUtils.isEmpty(billType)) {
				this.getView().showErrorNotification(MobileBillConstants.NO_VIEW_RIGHT.loadKDString());
				return;
			}
			// The cache keys for bill type and time range are refreshed by propertyChanged as
			// these values are set. Clearing the end date also sends its handler back to option
			// "3".
			this.getModel().setValue("org",null);
			this.getModel().setValue("radiogroupbilltype", billType);
			this.getModel().setValue("radiogroupbilldate", "3");
			this.getModel().setValue("daterangefield_startdate", null);
			this.getModel().setValue("daterangefield_enddate", null);
			// The status cache is rewritten directly and the boxes are redrawn from it, so only
			// "checkall" stays ticked.
			Set<String> billSatus = new HashSet<>(8);
			// 默认为全部
			billSatus.add(MobileBillConstants.MAP_BILL_STATUS.get("checkall"));
			this.getPageCache().put("cacheBillStatus", SerializationUtils.toJsonString(billSatus));
			this.initCheckControl(billSatus);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		super.propertyChanged(propertyChangedArgs);
		IDataModel model = this.getModel();
		String key = propertyChangedArgs.getProperty().getName();
		// 当前处于前端操作的值
		Object newValue = null;
		// Only the first entry of the change set is read. An empty change set leaves newValue
		// null.
		if(WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(),0).isPresent()){
			newValue= WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(),0)
					.get().getNewValue();
		}
		// Clearing the end date drops the custom range and falls back to radio option "3" before
		// the general null check below.
		if ("daterangefield_enddate".equals(key)&& newValue == null) {
			model.setValue("radiogroupbilldate", "3");
			this.getPageCache().put("cacheTimeRange", "3");
			return;
		}

		// Null values stop here. This includes the null that the custom-date branch writes into
		// radiogroupbilldate, so that write does not loop back into the radio branch.
		if (newValue == null) {
			return;
		}

		if ("radiogroupbilltype".equals(key)) {
			this.getPageCache().put("cacheBillType", (String) newValue);
		} else if ("radiogroupbilldate".equals(key)) {
			this.getPageCache().put("cacheTimeRange", (String) newValue);
			// beginInit/endInit keeps the two clears from running the custom-date branch. Without
			// it, they would wipe the radio choice just made.
			model.beginInit();
			model.setValue("daterangefield_startdate", null);
			model.setValue("daterangefield_enddate", null);
			model.endInit();
			this.getView().updateView("daterangefield");
		} else if ("daterangefield_startdate".equals(key) || "daterangefield_enddate".equals(key)) {
			// An empty cacheTimeRange makes checkDateRange read the two date fields instead of a
			// radio code.
			this.getPageCache().put("cacheTimeRange", "");
			model.setValue("radiogroupbilldate", null);
			// An over-long span only shows a warning here. The dates stay, and save checks them
			// again.
			if (!checkDateRange()) {
				int billType = Integer.parseInt(this.getPageCache().get("cacheBillType"));
				BillSystemParamRange range = mobileBillPageBusiness.getBillSystemParamRange(billType);
				String unit = mobileBillPageBusiness.genUnitStr(range);
				this.getView().showMessage(String.format(Locale.ROOT, ResManager.loadKDString("最大可查询日期范围为%1$s", "MobileConditionFilterFormPlugin_0", "wtc-wtss-formplugin", new Object[0]),
						range.getRange()) + unit);
			}
		} else {
			// 判断是否为状态多选
			if (StringUtils.startsWith(key, "check")) {
				Set<String> billSatus = SerializationUtils.fromJsonString(this.getPageCache().get("cacheBillStatus"),
						Set.class);
				// 是否选中
				if ((boolean) newValue) {
					billSatus.add(MobileBillConstants.MAP_BILL_STATUS.get(key));
					this.getPageCache().put("cacheBillStatus", SerializationUtils.toJsonString(billSatus));
					// Ticking "checkall" unticks the six statuses, and ticking any status unticks
					// "checkall". Each untick re-enters with false and removes its value, so the
					// cache {all} followed by ticking checkapproved ends as {approved}.
					if (StringUtils.equals(key, "checkall")) {
						// 点击的"不限状态"
						model.setValue("checktemp", Boolean.FALSE);
						model.setValue("checkapproved", Boolean.FALSE);
						model.setValue("checkunderapproval", Boolean.FALSE);
						model.setValue("checkreject", Boolean.FALSE);
						model.setValue("checkabandon", Boolean.FALSE);
						model.setValue("checktoresubmit", Boolean.FALSE);
					} else {
						model.setValue("checkall", Boolean.FALSE);
					}
				} else {
					billSatus.remove(MobileBillConstants.MAP_BILL_STATUS.get(key));
					this.getPageCache().put("cacheBillStatus", SerializationUtils.toJsonString(billSatus));
				}
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		if ("org".equals(((Control) beforeF7SelectEvent.getSource()).getKey())) {
			// The org list comes from fixed app and form keys, not from the bill type currently
			// chosen.
			HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtss", "wtss_mobilehomepage", "47150e89000000ac");

			// With a non-empty permitted list and no all-org right, the picker is limited to those
			// ids. The limit is AND-ed with any filter already set in _otherFilters_ so that
			// neither filter is lost.
			if (result != null && !result.hasAllOrgPerm() && CollectionUtils.isNotEmpty(result.getHasPermOrgs()) ) {
				QFilter filters = new QFilter("id", "in", result.getHasPermOrgs());
				FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
				String otherFilters = formShowParameter.getCustomParam("_otherFilters_");
				if (StringUtils.isNotBlank(otherFilters)) {
					QFilter filter = QFilter.fromSerializedString(otherFilters);
					filters.and(filter);
				}

				formShowParameter.setCustomParam("_otherFilters_", filters.toSerializedString());
				beforeF7SelectEvent.setFormShowParameter(formShowParameter);
			} else {
				// 如果没有组织权限，则不提供组织选择
				if (result == null || !result.hasAllOrgPerm() && CollectionUtils.isEmpty(result.getHasPermOrgs())) {
					QFilter filters = new QFilter("id", "=", -1);
					FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
					formShowParameter.setCustomParam("_otherFilters_", filters.toSerializedString());
					beforeF7SelectEvent.setFormShowParameter(formShowParameter);
				}
			}
		}
	}

	/**
	 * Sets each of the seven boxes to true or false according to whether its mapped status value
	 * is in the set.
	 */
	private void initCheckControl(Set<String> billSatus) {
		boolean isAll = billSatus.contains(MobileBillConstants.MAP_BILL_STATUS.get("checkall"));
		this.getModel().setValue("checkall", isAll);
		boolean isTemp = billSatus.contains(MobileBillConstants.MAP_BILL_STATUS.get("checktemp"));
		this.getModel().setValue("checktemp", isTemp);
		boolean isApproved = billSatus.contains(MobileBillConstants.MAP_BILL_STATUS.get("checkapproved"));
		this.getModel().setValue("checkapproved", isApproved);
		boolean isUnderApproval = billSatus.contains(MobileBillConstants.MAP_BILL_STATUS.get("checkunderapproval"));
		this.getModel().setValue("checkunderapproval", isUnderApproval);
		boolean isReject = billSatus.contains(MobileBillConstants.MAP_BILL_STATUS.get("checkreject"));
		this.getModel().setValue("checkreject", isReject);
		boolean isAbandon = billSatus.contains(MobileBillConstants.MAP_BILL_STATUS.get("checkabandon"));
		this.getModel().setValue("checkabandon", isAbandon);
		boolean isToResubmit = billSatus.contains(MobileBillConstants.MAP_BILL_STATUS.get("checktoresubmit"));
		this.getModel().setValue("checktoresubmit", isToResubmit);
	}


	private boolean checkDateRange() {
		// Parses cacheBillType, so the cache must hold a numeric type code. A null range from the
		// business helper means no limit.
		int billType = Integer.parseInt(this.getPageCache().get("cacheBillType"));
		BillSystemParamRange range = mobileBillPageBusiness.getBillSystemParamRange(billType);
		if (range == null) {
			return true;
		}
		String timeRange = this.getPageCache().get("cacheTimeRange");
		// 保持起始日期和截止日期都为字符串格式
		List<Object> dateRange = new ArrayList<>(2);
		// A radio code is turned into start and end dates, both formatted as yyyy-MM-dd before
		// they are checked.
		if (!StringUtils.isEmpty(timeRange)) {
			Date[] dates = MobileBillPageBusiness.getStartAndEndDate(timeRange);
			dateRange.add(WTCDateUtils.date2Str(dates[0], "yyyy-MM-dd"));
			dateRange.add(WTCDateUtils.date2Str(dates[1], "yyyy-MM-dd"));
		} else {
			// A custom range is checked only when both ends are set. With a single end there is
			// nothing to check, and the method returns true.
			if (this.getModel().getValue("daterangefield_startdate") != null
					&& this.getModel().getValue("daterangefield_enddate") != null) {
				dateRange.add(this.getStartDateAsString());
				dateRange.add(this.getEndDateAsString());
			}
		}
		return CollectionUtils.isEmpty(dateRange)
				|| this.mobileBillPageBusiness.dateCheckSuccess(range, dateRange);
	}

	/**
	 * 检查所选组织是否仍在当前单据类型的权限组织范围内
	 */
	private boolean containsOrg() {
		// An id of 0 means no org is selected, and that passes.
		long orgId = this.getModel().getDataEntity().getLong("org.id");
		if(orgId==0){
			return true;
		}
		String cachedBillType = this.getPageCache().get("cacheBillType");
		String[] formKeys = mobileBillPageBusiness.getBillTypeFormKeys(cachedBillType);
		// A bill type without form keys is not restricted by org.
		if (ArrayUtils.isEmpty(formKeys)) {
			return true;
		}
		boolean containsOrg = false;
		for (String formKey : formKeys) {
			HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(this.getView().getFormShowParameter().getAppId(), formKey);
			// The org passes if any one form key of the bill type has all orgs or lists it among
			// the permitted orgs.
			if (result != null && (result.hasAllOrgPerm() || result.getHasPermOrgs()!=null && result.getHasPermOrgs().contains(orgId))) {
				containsOrg=true;
				break;
			}
		}
		return containsOrg;
	}
	/**
	 * The start keeps its time of day as selected.
	 */
	private String getStartDateAsString() {
		return WTCDateUtils.date2Str((Date) this.getModel().getValue("daterangefield_startdate"),
				"yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * The end is pushed to 23:59:59 so that the whole last day is inside the range.
	 */
	private String getEndDateAsString() {
		return WTCDateUtils.date2Str((Date) this.getModel().getValue("daterangefield_enddate"), "yyyy-MM-dd")
				+ " 23:59:59";
	}

	/**
	 * 检查当前用户是否有对应单据类型的查询权限
	 *
	 * @param billType 单据类型
	 * @return 校验结果
	 */
	private boolean checkBillAuth(String billType) {
		String workspace = this.getView().getFormShowParameter().getCustomParam("workspace");
		// The check applies only in the team homepage, and outside it the method returns true.
		// Inside it the workspace is never empty, so both ternaries below always take the
		// rights-for-others branch.
		if ("workspace_teamhomepage".equals(workspace)) {
			Map<String, Boolean> formRights = HRStringUtils.isEmpty(workspace)
					? mobileBillPageBusiness.getFormRights(this.getView().getFormShowParameter().getAppId())
					: mobileBillPageBusiness.getFormRightsForOther("wtss");
			Map<String, Boolean> billTypeRights = HRStringUtils.isEmpty(workspace)
					? mobileBillPageBusiness.getBillTypeRights(formRights)
					: mobileBillPageBusiness.getBillTypeRightsForOther(formRights);
			Boolean hasAuth = billTypeRights.get(billType);
			if (logger.isDebugEnabled()) {
				logger.debug("MobileConditionFilterFormPlugin#checkBillAuth billType:{},hasAuth :{}", billType, hasAuth);
			}
			// A missing entry counts the same as a false one, and the error message names the bill
			// type through getBillName.
			if (!Boolean.TRUE.equals(hasAuth)) {
				//无”XXXX“的“查询”权限，请联系管理员。
				this.getView().showErrorNotification(ResManager.loadKDString("无“{0}”的“查询”权限，请联系管理员。",
						"MobileTeamHomeOtherBillPlugin_1",
						"wtc-wtss-formplugin", getBillName(billType)));
				return false;
			}
		}
		return true;
	}

	private String getBillName(String billType) {
		// 固定枚举
		switch (billType) {
			case "1": {
				return MobileConfConstants.BillTypes.H.getMultiLang().loadKDString();
			}
			case "2": {
				return MobileConfConstants.BillTypes.F.getMultiLang().loadKDString();
			}
			case "3": {
				return MobileConfConstants.BillTypes.G.getMultiLang().loadKDString();
			}
			case "4": {
				return MobileConfConstants.BillTypes.I.getMultiLang().loadKDString();
			}
			case "5": {
				return MobileConfConstants.BillTypes.J.getMultiLang().loadKDString();
			}
			default: {
				return "";
			}
		}

	}


}
