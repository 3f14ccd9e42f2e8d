// Replacement of the maker's attendance processing module, written from its callers: a team member as the team quota pages show them.
package kd.wtc.wtp.common.model.teamhome;

public class PersonInfoDto {

    private String headSculpture;
    private String personName;
    private String number;
    /** Years in the company, as text, e.g. "1.5年". */
    private String cmpAge;
    private String position;

    public String getHeadSculpture() {
        return headSculpture;
    }

    public void setHeadSculpture(String headSculpture) {
        this.headSculpture = headSculpture;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCmpAge() {
        return cmpAge;
    }

    public void setCmpAge(String cmpAge) {
        this.cmpAge = cmpAge;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
