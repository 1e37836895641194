/*
 * Holds a reply's Data and Message. A subclass that redeclares Data hides this field, so code that
 * reads the field through this type sees the base one.
 */
package info.mivirel.kcdhrss.net;

/**
 * The back end's reply wrapper {"Data":..,"Message":..}. Subclasses declare their own Data field and
 * override getData covariantly.
 */
public class HttpResponseInfo {
    public Object Data;
    public String Message;

    public Object getData() {
        return Data;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
