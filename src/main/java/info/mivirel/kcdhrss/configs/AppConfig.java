/*
 * Holds static values shared by the whole app: the cache folder path and the common date and
 * number formats.
 */
package info.mivirel.kcdhrss.configs;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class AppConfig {
    /**
     * Folder of the picture cache and temporary files; App sets it to the app's cache folder.
     */
    public static String CacheDir = "";

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateTimeNumFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Commas are grouping placeholders, rendered with the default locale's symbol. intFormat turns
     * 1234567 into 1,234,567. moneyFormat always shows two decimals, so 1234.5 becomes 1,234.50.
     */
    public static DecimalFormat intFormat = new DecimalFormat("#,##0");
    public static DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");
}
