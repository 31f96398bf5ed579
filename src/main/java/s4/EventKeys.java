package s4;

/** Keys of the events about ads and screen state. */
public abstract class EventKeys {
    public static final String changed = "changed";
    public static final String came = "came";
    public static final String gone = "gone";
    public static final String active = "active";
    public static final String ad_visi__set = "ad_visi__set";
}
