/*
 * Response type whose getData override returns the plain String held in Data.
 */
package info.mivirel.kcdhrss.net;

public class StringResponseInfo extends HttpResponseInfo {

    public String Data;

    @Override
    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }
}
