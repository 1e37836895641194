package info.mivirel.kcdhrss.models;

/**
 * A RongIM user record; no caller reads its fields.
 */
public class RongIMUserInfo {
}
