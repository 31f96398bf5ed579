package t4;

/** Receives the events that app.util.EventDispatcher delivers. */
public interface EventListener {
    void onEvent(EventData event);
}
