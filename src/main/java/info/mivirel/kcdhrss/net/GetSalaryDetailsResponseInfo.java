/*
 * Response holding a LinkedList of SalaryDetailInfo in Data; getData narrows the base return type
 * to that list and returns it uncopied.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.SalaryDetailInfo;

import java.util.LinkedList;

public class GetSalaryDetailsResponseInfo extends HttpResponseInfo{
    public LinkedList<SalaryDetailInfo> Data;

    @Override
    public LinkedList<SalaryDetailInfo> getData() {
        return Data;
    }

    public void setData(LinkedList<SalaryDetailInfo> data) {
        Data = data;
    }
}
