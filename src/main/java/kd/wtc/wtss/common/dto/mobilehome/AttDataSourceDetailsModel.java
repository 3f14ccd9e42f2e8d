/*
 * Plain bean, not serializable, for one team member's value of a statistic item, the element type
 * of AttDataSourceModel's detail list; getters and setters only, with no checks.
 */
package kd.wtc.wtss.common.dto.mobilehome;

/**
 * One team member's value of a statistic item.
 */
public class AttDataSourceDetailsModel {

    /**
     * Boxed, so null until set.
     */
    private Long personId;
    private String personName;
    /** The member's department. */
    private String depemp;
    private String position;
    /**
     * Stored as given; nothing here checks its form.
     */
    private String pictureUrl;
    /**
     * A primitive double, so it reads 0.0 until set, the same as a real zero.
     */
    private double staValue;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getDepemp() {
        return depemp;
    }

    public void setDepemp(String depemp) {
        this.depemp = depemp;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public double getStaValue() {
        return staValue;
    }

    public void setStaValue(double staValue) {
        this.staValue = staValue;
    }
}
