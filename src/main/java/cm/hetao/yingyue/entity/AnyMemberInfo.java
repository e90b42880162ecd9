package cm.hetao.yingyue.entity;

/**
 * Any member's profile: the talent detail (talent, service list, is_collection) plus the member
 * record, the name and the type (2 talent, 3 member).
 */
public class AnyMemberInfo extends TalentDetailInfo {
    private int type;
    private String name;
    private MemberInfo member = new MemberInfo();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MemberInfo getMember() {
        return member;
    }

    public void setMember(MemberInfo member) {
        this.member = member;
    }
}
