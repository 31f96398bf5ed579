package s4;

/** Keys of the event that forwards an activity result. */
public abstract class ActivityResultKeys {
    public static final String new_data_tag = "activity_result";
    public static final String request_code = "request_code";
    public static final String result_code = "result_code";
    public static final String intent = "intent";
}
