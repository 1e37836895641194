/*
 * Sorts social insurance query items for display, comparing both fields as plain strings with null
 * read as empty.
 */
package info.mivirel.kcdhrss.comparators;

import info.mivirel.kcdhrss.models.SIPersonQueryItem;

import java.util.Comparator;

/**
 * Latest accounting period (最大做帐期号, yyyyMM) first; equal periods by insurance type (险种).
 */
public class SIPersonQueryItemComparator implements Comparator<SIPersonQueryItem> {
    @Override
    public int compare(SIPersonQueryItem lhs, SIPersonQueryItem rhs) {
        // The arguments are swapped so later periods come first. Equal-width yyyyMM strings
        // compare like numbers, so 202301 comes before 202212. A null period becomes "" and so
        // sorts last.
        int result = text(rhs.get最大做帐期号()).compareTo(text(lhs.get最大做帐期号()));
        return result != 0 ? result : text(lhs.get险种()).compareTo(text(rhs.get险种()));
    }

    /**
     * Turning null into "" keeps compareTo from throwing on items that lack a field.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
