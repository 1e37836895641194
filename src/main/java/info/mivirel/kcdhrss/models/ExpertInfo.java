package info.mivirel.kcdhrss.models;

/**
 * An expert of the back end; no caller reads its fields.
 */
public class ExpertInfo {
}
