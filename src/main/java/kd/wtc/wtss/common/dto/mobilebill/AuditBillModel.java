package kd.wtc.wtss.common.dto.mobilebill;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One bill of the mobile bill lists, kept in their page cache (Java-serialized) for the row taps.
 */
public class AuditBillModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Bill type code -> its mobile form for oneself and for others. */
    private static final Map<Integer, String[]> PAGES = new HashMap<>();

    static {
        PAGES.put(1, new String[] {"wtss_tpapply_m", "wtss_tpapplyother_m"});
        PAGES.put(2, new String[] {"wtss_vaapply_m", "wtss_vaapplyother_m"});
        PAGES.put(3, new String[] {"wtss_otapply_m", "wtss_otapplyother_m"});
        PAGES.put(4, new String[] {"wtss_spapply_m", "wtss_spapplyother_m"});
    }

    private final long id;
    private final int billType;
    /** 0 applied by the person, 1 by someone else for the person. */
    private final int applyType;
    private final boolean change;
    private String billNo;
    private String personName;
    private String billStatus;
    private Date startDate;
    private Date endDate;
    private Date createTime;

    public AuditBillModel(long id, int billType, int applyType, boolean change) {
        this.id = id;
        this.billType = billType;
        this.applyType = applyType;
        this.change = change;
    }

    /**
     * The mobile form that shows a bill of the type, the one for others unless applyType is 0; empty for a
     * type without one. A change bill opens in the same form, which tells it by its isChange param.
     */
    public static String getBillTypePage(int billType, boolean isChange, int applyType) {
        String[] pages = PAGES.get(billType);
        return pages == null ? "" : pages[applyType == 0 ? 0 : 1];
    }

    public long getId() {
        return id;
    }

    public int getBillType() {
        return billType;
    }

    public int getApplyType() {
        return applyType;
    }

    public boolean isChange() {
        return change;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
