package s4;

/** Where a voice comes from: the online voice or the device's text-to-speech. */
public abstract class SourceType {
    public static final String src_net = "src_net";
    public static final String src_loc = "src_loc";
}
