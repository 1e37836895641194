/*
 * Each call compiles its pattern afresh, and nothing is cached between calls; callers pass the
 * regex and group number as plain arguments.
 */
package info.mivirel.kcdhrss.helpers;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expressions for scraped HTML (Match, Matches: DOTALL, so "." also crosses line breaks)
 * and for form checks (IsMatch: the whole value must match).
 */
public class ReHelper {

    /**
     * The given group of the first match; "" when nothing matches or input is null.
     */
    public static String Match(String input, String regex, int group) {
        if (input == null) return "";
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(input);
        // A group that took no part in the match is null, which also gives ""; a group number
        // above the pattern's group count makes m.group throw.
        if (m.find() && m.group(group) != null) {
            return m.group(group);
        }
        return "";
    }

    /**
     * The text of every match, in order.
     */
    public static ArrayList<String> Matches(String input, String regex) {
        ArrayList<String> list = new ArrayList<String>();
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(input);
        while (m.find()) {
            list.add(m.group());
        }
        return list;
    }

    public static boolean IsMatch(String value, String regex) {
        // For example, "12a" with \d+ is false here, although a find would succeed on "12".
        return Pattern.matches(regex, value);
    }
}
