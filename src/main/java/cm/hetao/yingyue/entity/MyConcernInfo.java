package cm.hetao.yingyue.entity;

/**
 * A followed talent, as listed.
 */
public class MyConcernInfo extends TalentInfo {
}
