package cm.hetao.yingyue.entity;

/**
 * A talent is a member with a listing: the member fields come from MemberInfo, and this class adds
 * the id, name, grade, position and the service the talent is listed with.
 */
public class TalentInfo extends MemberInfo {
    private Integer id;
    private String name;
    private Integer type;
    private Double grade;
    private Double lat;
    private Double lng;
    private ServiceInfo service;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Double getGrade() {
        return grade;
    }

    public void setGrade(Double grade) {
        this.grade = grade;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public ServiceInfo getService() {
        return service;
    }

    public void setService(ServiceInfo service) {
        this.service = service;
    }
}
