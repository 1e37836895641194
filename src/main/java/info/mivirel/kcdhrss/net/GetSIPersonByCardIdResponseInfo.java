/*
 * Response whose Data is a plain String, returned by getData with that type.
 */
package info.mivirel.kcdhrss.net;

public class GetSIPersonByCardIdResponseInfo extends HttpResponseInfo {
    public String Data;

    @Override
    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }
}
