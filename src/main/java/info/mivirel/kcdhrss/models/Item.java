/*
 * Holds an id string, a text string and a creation time as public fields, with no accessors.
 */
package info.mivirel.kcdhrss.models;

import java.util.Date;

public class Item {

    public String Id;
    public String Text;
    public Date CreateTime;
}
