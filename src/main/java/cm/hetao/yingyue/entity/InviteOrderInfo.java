package cm.hetao.yingyue.entity;

/**
 * An invitation order, as listed; the same record as the order detail.
 */
public class InviteOrderInfo extends OrderDetailInfo {
}
