/*
 * Response holding a LinkedList of SalaryInfo in Data, which a covariant getData override returns
 * so callers need no cast.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.SalaryInfo;

import java.util.LinkedList;

public class GetSalarysResponseInfo extends HttpResponseInfo{
    public LinkedList<SalaryInfo> Data;

    @Override
    public LinkedList<SalaryInfo> getData() {
        return Data;
    }

    public void setData(LinkedList<SalaryInfo> data) {
        Data = data;
    }
}
