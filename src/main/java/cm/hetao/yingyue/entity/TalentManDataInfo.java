package cm.hetao.yingyue.entity;

/**
 * A recommended talent, listed under its type (TalentManTypeInfo.data).
 */
public class TalentManDataInfo extends TalentInfo {
}
