package cm.hetao.yingyue.util;

/**
 * 数值校验
 */
public class ValueChecker {

    /**
     * True when value is a number; with integerOnly it must also fit Integer.valueOf.
     */
    public static boolean isNumeric(String value, boolean integerOnly) {
        if (value == null) {
            return false;
        }
        try {
            if (integerOnly) {
                Integer.parseInt(value);
            } else {
                Double.parseDouble(value);
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when value can be used as a numeric id.
     */
    public static boolean isNumericId(String value, boolean integerOnly) {
        return isNumeric(value, integerOnly);
    }
}
