/*
 * Lists common attendance questions. The search box narrows the list with a client-side filter on
 * the question text or the modifier's name. A hyperlink click loads the record again and opens
 * "wtss_problemdetail" as a modal form with its data. beforeShowBill cancels the list's own bill
 * form, so only that detail form opens.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class ProblemListPlugin extends AbstractListPlugin implements SearchEnterListener, HyperLinkClickListener {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
        BillList list = this.getControl("billlistap");
        list.addHyperClickListener(this);
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // The text is matched as a substring of either the question or the modifier's name. For
        // example, "leave" becomes the pattern "%leave%", and empty text gives "%%". Each search
        // replaces the previous client filter and then refreshes the list.
        String searchText = searchEnterEvent.getText();
        final BillList list = this.getControl("billlistap");
        List<QFilter> qFiltersClient = new ArrayList<>();
        QFilter questionFilter = new QFilter("question","like","%" + searchText + "%");
        QFilter personFilter = new QFilter("modifier.name","like","%" + searchText + "%");
        qFiltersClient.add(questionFilter.or(personFilter));
        list.setClientQueryFilterParameter(new FilterParameter(qFiltersClient,null));
        this.getView().updateView("billlistap");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        BillList list = (BillList) hyperLinkClickEvent.getSource();
        ListSelectedRow selectedRow = list.getCurrentSelectedRowInfo();
        // The primary key of the clicked row is cast to Long and used both for the reload and as
        // the "pkid" param.
        Long pkId = (Long) selectedRow.getPrimaryKeyValue();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("wtss_problemdetail");
        Map<String, Object>customParams = Maps.newHashMapWithExpectedSize(16);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attcommproblem");
        // The record is read again at click time, so the detail form gets the current question and
        // answer rather than the values shown in the list.
        DynamicObject problemObject = serviceHelper.queryOne(pkId);
        // A record deleted since the list loaded passes only its pkid, which the detail form
        // refuses.
        if (problemObject != null) {
            customParams.put(ProblemDetailPlugin.PROBLEM_TG,problemObject.get("question"));
            customParams.put(ProblemDetailPlugin.ANSWER_TG,problemObject.get("answer_tag"));
            customParams.put("modifier",problemObject.getString("modifier.name"));
            customParams.put("modifytime",problemObject.get("modifytime"));
        }
        // "pkid" is always passed, which lets ProblemDetailPlugin check whether the record still
        // exists before the form opens.
        customParams.put("pkid",pkId);
        showParameter.setCustomParams(customParams);
        this.getView().showForm(showParameter);
    }

    /**
     * Cancelling here stops the default bill form for a row, so rows open only through the modal
     * detail form in hyperLinkClick.
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        event.setCancel(true);
    }
}
