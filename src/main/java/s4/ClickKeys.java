package s4;

/** Keys of the click events that the activity forwards. */
public abstract class ClickKeys {
    public static final String back_click = "back_click";
}
