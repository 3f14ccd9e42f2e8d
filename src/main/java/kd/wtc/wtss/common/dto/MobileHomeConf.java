/*
 * Serializable bean for a workspace's home-page configuration, holding lists of two nested
 * serializable value types, BillType and CommProblem. The setters store the lists given and the
 * getters return the same references, so a caller changing a returned list changes this
 * configuration. Each list reads null until set, and showProblem reads false.
 */
package kd.wtc.wtss.common.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The home-page configuration of a self-service scheme's workspace: the bills offered for
 * application and the common problems.
 */
public class MobileHomeConf implements Serializable {

    /**
     * Each class here keeps its own serialVersionUID at 1L; Java serialization compares it when
     * reading back, and a mismatch fails the read.
     */
    private static final long serialVersionUID = 1L;

    private List<BillType> billTypes;
    private boolean showProblem;
    private List<CommProblem> problems;

    public List<BillType> getBillTypes() {
        return billTypes;
    }

    public void setBillTypes(List<BillType> billTypes) {
        this.billTypes = billTypes;
    }

    public boolean isShowProblem() {
        return showProblem;
    }

    public void setShowProblem(boolean showProblem) {
        this.showProblem = showProblem;
    }

    public List<CommProblem> getProblems() {
        return problems;
    }

    public void setProblems(List<CommProblem> problems) {
        this.problems = problems;
    }

    /** A bill offered on the home page; the audit widget sends its entityId back when clicked. */
    public static class BillType implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Left null until set; nothing here checks it against billType or a known entity.
         */
        private String entityId;
        private String billName;
        /** The bill type code (MobileConfConstants.BillTypes), set for a team rule's bills. */
        private String billType;

        public String getBillType() {
            return billType;
        }

        public void setBillType(String billType) {
            this.billType = billType;
        }

        public String getEntityId() {
            return entityId;
        }

        public void setEntityId(String entityId) {
            this.entityId = entityId;
        }

        public String getBillName() {
            return billName;
        }

        public void setBillName(String billName) {
            this.billName = billName;
        }
    }

    /**
     * A common problem with its answer; static, so it serializes without any outer MobileHomeConf
     * instance.
     */
    public static class CommProblem implements Serializable {

        private static final long serialVersionUID = 1L;

        /** The wtp_attcommproblem row. */
        private Long id;
        /**
         * Problem and answer are plain strings, stored as given with no length or null checks.
         */
        private String problem;
        private String answer;
        /**
         * The getter returns this same Date object, so changing it changes the stored time.
         */
        private Date modifyTime;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getProblem() {
            return problem;
        }

        public void setProblem(String problem) {
            this.problem = problem;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public Date getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(Date modifyTime) {
            this.modifyTime = modifyTime;
        }
    }
}
