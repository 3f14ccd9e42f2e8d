package kd.wtc.wtss.common.dto.mobilehome;

/**
 * A statistic item shown as a tab of the team statistics detail.
 */
public class DataSoureModel {

    private Long id;
    private String name;

    public DataSoureModel() {
    }

    public DataSoureModel(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
