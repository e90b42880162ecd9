package cm.hetao.yingyue.entity;

/**
 * A talent who answered an invitation order, as listed.
 */
public class OrderInviteTalentListInfo extends TalentInfo {
}
