package cm.hetao.yingyue.entity;

/**
 * A row of the talent result list, built from a talent's name, avatar, grade, age, sex and
 * certification status.
 */
public class SearchList extends TalentInfo {

    public SearchList(String name, String head_img, Double grade, Integer age, Integer sex, Integer cert_status) {
        setName(name);
        setHead_img(head_img);
        setGrade(grade);
        setAge(age);
        setSex(sex);
        setCert_status(cert_status);
    }
}
