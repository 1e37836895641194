/*
 * Holds only a file name string, stored and returned unchanged; no path or content is kept.
 */
package info.mivirel.kcdhrss.models;

/**
 * An attachment of an order.
 */
public class OrderAttachmentInfo {
    public String FileName;

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }
}
