package s4;

/** Keys of the state rows that screens leave in app.util.EventDispatcher. */
public abstract class StateKeys {
    public static final String executed = "executed";
    public static final String back_pushed = "back_pushed";
}
