/*
 * Holds a name, a code and a list of items under Chinese-named fields whose accessors repeat the
 * same words, e.g. get姓名. Renaming a field changes the bean property name.
 */
package info.mivirel.kcdhrss.models;

import java.util.LinkedList;

/**
 * Result of SIHelper.Query by card id; names as the back end sends them.
 */
public class SIPersonQueryResult {
    public String 姓名;
    public String 社保编码;
    /**
     * A LinkedList keeps items in the order they were added; it is null until set.
     */
    public LinkedList<SIPersonQueryItem> 参保项;

    public String get姓名() {
        return 姓名;
    }

    public void set姓名(String 姓名) {
        this.姓名 = 姓名;
    }

    public String get社保编码() {
        return 社保编码;
    }

    public void set社保编码(String 社保编码) {
        this.社保编码 = 社保编码;
    }

    public LinkedList<SIPersonQueryItem> get参保项() {
        return 参保项;
    }

    public void set参保项(LinkedList<SIPersonQueryItem> 参保项) {
        this.参保项 = 参保项;
    }
}
