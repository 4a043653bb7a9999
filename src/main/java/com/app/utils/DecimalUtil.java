package com.app.utils;

import java.math.BigDecimal;

public class DecimalUtil {
    private static BigDecimal minuend;
    private static BigDecimal subtrahend;

    /**
     * Both strings must be valid BigDecimal literals, or NumberFormatException is thrown. Example:
     * "0.3" minus "0.1" gives exactly "0.2".
     */
    public static synchronized String subtract(String minuend, String subtrahend) {
        DecimalUtil.minuend = new BigDecimal(minuend);
        DecimalUtil.subtrahend = new BigDecimal(subtrahend);
        return DecimalUtil.minuend.subtract(DecimalUtil.subtrahend).toString();
    }

    /**
     * @param dividend The dividend
     * @param divisor  The divisor
     * @param scale    the number of digits to the right of the decimal point
     * @return the quotient, rounded half up, as a string
     */
    public static synchronized String divide(String dividend, String divisor, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        DecimalUtil.minuend = new BigDecimal(dividend);
        DecimalUtil.subtrahend = new BigDecimal(divisor);
        // Examples: 10/3 at scale 2 gives "3.33", and 2/3 gives "0.67". A zero divisor throws
        // ArithmeticException.
        return DecimalUtil.minuend.divide(DecimalUtil.subtrahend, scale, BigDecimal.ROUND_HALF_UP).toString();
    }
}
