/*
 * Divides two integers through BigDecimal with half-up rounding.
 */
package com.galsatix.gctc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数学计算工具
 */
public class MathematicsUtils {

    /**
     * 两个整数相除，结果四舍五入保留scale位小数
     */
    public static double integerDivision(int dividend, int divisor, int scale) {
        // e.g. integerDivision(2, 3, 2) gives 0.67; a zero divisor throws ArithmeticException.
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
