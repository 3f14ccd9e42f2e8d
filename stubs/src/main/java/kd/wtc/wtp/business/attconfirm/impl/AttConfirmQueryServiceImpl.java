// Replacement of the maker's attendance processing module, written from its callers: reads attendance confirmation records.
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

public class AttConfirmQueryServiceImpl {

    private static final AttConfirmQueryServiceImpl INSTANCE = new AttConfirmQueryServiceImpl();

    public static AttConfirmQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The wtam_attconrecord rows with the ids; those not yet in force only when the param asks for them. */
    public List<AttConfirmRecordModel> queryAttConfirmRecordModelList(AttConfirmRecordQueryParam param) {
        QFilter filter = new QFilter("id", "in", param.getIds());
        if (!param.isQueryNotEffect()) {
            filter.and(new QFilter("datastatus", "!=", AttConfirmDataStatusEnum.NOTEFFECT.getCode()));
        }
        return Store.query("wtam_attconrecord", filter).stream().map(this::toModel).collect(Collectors.toList());
    }

    /** The wtam_attconrecord rows of the files (by file id), with the dates and the periods when given. */
    public DynamicObject[] queryAttConfirmRecordDyList(AttConfirmRecordQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("attfile", "in", param.getAttFileBoIdSet()));
        if (param.getStartDate() != null) {
            filters.add(new QFilter("startdate", "=", param.getStartDate()));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("enddate", "=", param.getEndDate()));
        }
        if (param.getPerAttPeriodIdSet() != null) {
            filters.add(new QFilter("perattperiod", "in", param.getPerAttPeriodIdSet()));
        }
        return Store.query("wtam_attconrecord", filters.toArray(new QFilter[0])).toArray(new DynamicObject[0]);
    }

    private AttConfirmRecordModel toModel(DynamicObject row) {
        AttConfirmRecordModel model = new AttConfirmRecordModel();
        model.setId(row.getLong("id"));
        model.setStatus(AttConRecordStatusEnum.of(row.getString("status")));
        model.setDataStatus(AttConfirmDataStatusEnum.of(row.getString("datastatus")));
        model.setType(AttConRecordTypeEnum.of(row.getString("type")));
        model.setStartDate(row.getDate("startdate"));
        model.setEndDate(row.getDate("enddate"));
        return model;
    }
}
