package s4;

/** Keys of the event that reports which languages the speech recognizer supports. */
public abstract class AppConstants {
    public static final String tag = "stt_languages";
    public static final int res__lang_supported = 1;
}
