/*
 * Formats a number to exactly one decimal place with half-up rounding.
 */
package com.galsatix.jsjklibrary.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数字格式化工具
 */
public class DecimalFormatUtils {

    /**
     * 保留一位小数（四舍五入），如 1.53 → "1.5"
     */
    public static String changeOneDecimalPoint(Double value) {
        // The "0.0" pattern keeps both the leading and the trailing zero, e.g. 0.25 gives "0.3"
        // and 2 gives "2.0".
        DecimalFormat format = new DecimalFormat("0.0");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
