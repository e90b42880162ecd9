package cm.hetao.yingyue.entity;

/**
 * A service of a category, as listed for the category tabs; its id is the service id.
 */
public class SubServiceClassifyInfo extends ServiceInfo {
}
