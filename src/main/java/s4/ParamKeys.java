package s4;

/** Keys of event parameters that app.util.EventDispatcher reads. */
public abstract class ParamKeys {
    /** A listener that receives the event alone. */
    public static final String dest_pp = "dest_pp";
}
