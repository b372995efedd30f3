/*
 * Decimal rounding of doubles.
 */
package com.taobao.idlefish.xframework.util;

import java.math.BigDecimal;

/**
 * 浮点数工具
 */
public class DoubleUtil {

    /** 四舍五入保留scale位小数 */
    public static double c(double value, int scale) {
        // Double.toString gives the decimal text, so 2.675 at scale 2 rounds to 2.68.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
