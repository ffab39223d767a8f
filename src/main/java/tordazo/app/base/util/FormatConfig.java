/*
 * Holds one public, mutable static flag that starts as false.
 */
package tordazo.app.base.util;

import java.text.DecimalFormat;

public class FormatConfig {
    public static boolean alwaysUseChineseNumName = false;

    static {
        new DecimalFormat("#.##");
    }
}
