/*
 * Holds one query result as seven String fields whose identifiers are Chinese words, each with a
 * getter and setter that reads or writes that field directly.
 */
package info.mivirel.kcdhrss.models;

public class SIPersonQueryItem {
    /**
     * Java allows these Unicode identifiers, but any code that matches fields or accessors by name
     * must use exactly the same characters, including after get/set prefixes as in get个人编号.
     */
    public String 个人编号;
    public String 姓名;
    public String 身份证号码;
    public String 险种;
    public String 参保状态;
    public String 最大做帐期号;
    public String 参保分中心;


    public String get个人编号() {
        return 个人编号;
    }

    public void set个人编号(String 个人编号) {
        this.个人编号 = 个人编号;
    }

    public String get姓名() {
        return 姓名;
    }

    public void set姓名(String 姓名) {
        this.姓名 = 姓名;
    }

    public String get身份证号码() {
        return 身份证号码;
    }

    public void set身份证号码(String 身份证号码) {
        this.身份证号码 = 身份证号码;
    }

    public String get险种() {
        return 险种;
    }

    public void set险种(String 险种) {
        this.险种 = 险种;
    }

    public String get参保状态() {
        return 参保状态;
    }

    public void set参保状态(String 参保状态) {
        this.参保状态 = 参保状态;
    }

    public String get最大做帐期号() {
        return 最大做帐期号;
    }

    public void set最大做帐期号(String 最大做帐期号) {
        this.最大做帐期号 = 最大做帐期号;
    }

    public String get参保分中心() {
        return 参保分中心;
    }

    public void set参保分中心(String 参保分中心) {
        this.参保分中心 = 参保分中心;
    }
}
