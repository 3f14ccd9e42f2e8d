// Replacement of the maker's attendance base module, written from its callers: a person of the mobile person picker.
package kd.wtc.wtbs.common.model;

public class UserListEntry {

    private String imgUrl;
    private String personId;
    private String name;
    private String showName;
    private String boid;
    private String id;
    private String orgName;

    public UserListEntry() {
    }

    /** The avatar, the person, the name and the name shown, the attendance file's boid and id, the org. */
    public UserListEntry(String imgUrl, String personId, String name, String showName, String boid, String id, String orgName) {
        this.imgUrl = imgUrl;
        this.personId = personId;
        this.name = name;
        this.showName = showName;
        this.boid = boid;
        this.id = id;
        this.orgName = orgName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getBoid() {
        return boid;
    }

    public void setBoid(String boid) {
        this.boid = boid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
