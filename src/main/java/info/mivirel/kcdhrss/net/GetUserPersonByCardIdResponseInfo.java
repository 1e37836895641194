/*
 * Response holding a single PersonInfo in Data, exposed through a covariant getData override.
 */
package info.mivirel.kcdhrss.net;

import info.mivirel.kcdhrss.models.PersonInfo;

public class GetUserPersonByCardIdResponseInfo extends HttpResponseInfo {
    public PersonInfo Data;

    @Override
    public PersonInfo getData() {
        return Data;
    }

    public void setData(PersonInfo data) {
        Data = data;
    }
}
