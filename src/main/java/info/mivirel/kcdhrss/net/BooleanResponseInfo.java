/*
 * Response whose Data is a boxed Boolean, so it may be true, false or null.
 */
package info.mivirel.kcdhrss.net;

public class BooleanResponseInfo extends HttpResponseInfo {
    public Boolean Data;

    @Override
    public Boolean getData() {
        return Data;
    }

    public void setData(Boolean data) {
        Data = data;
    }
}
