/*
 * Integer keys grouped into nested classes, each group starting at its own multiple of ten: 1 and
 * 2 at the top level, then the 10s, 20s and so on up to 90. No two keys in any group share a
 * value, so a key alone picks one text. A new key needs a value not taken elsewhere, and the gap
 * after each group (3–9, 12–19, 44–49 and so on) leaves room for one.
 */
package s4;

/** Keys of the texts that app.util.Config keeps in its settings. */
public abstract class Constants {
    public static final int translate = 1;
    public static final int media = 2;

    public static class Keys {
        public static final int label = 10;
        public static final int second = 11;
    }

    public static class Device {
        public static final int first = 20;
        public static final int third = 21;
        public static final int infoTemplate = 22;
    }

    /**
     * Fourteen keys, 30 through 43, in order with no gaps.
     */
    public static class Texts {
        public static final int first = 30;
        public static final int second = 31;
        public static final int third = 32;
        public static final int fourth = 33;
        public static final int fifth = 34;
        public static final int sixth = 35;
        public static final int seventh = 36;
        public static final int eighth = 37;
        public static final int ninth = 38;
        public static final int tenth = 39;
        public static final int eleventh = 40;
        public static final int twelfth = 41;
        public static final int thirteenth = 42;
        public static final int fourteenth = 43;
    }

    public static class ExtraTexts {
        public static final int first = 50;
    }

    public static class MoreTexts {
        public static final int first = 60;
        public static final int second = 61;
        public static final int third = 62;
        public static final int fourth = 63;
        public static final int fifth = 64;
    }

    /**
     * Twelve keys, 70 through 81; GlowTemplates follows at 90, leaving 82–89 free.
     */
    public static class UrlTemplates {
        public static final int BMAN_BOOTSTRAP_URL = 70;
        public static final int BMAN_INIT_URL = 71;
        public static final int BMAN_REQUEST_TEMPLATE = 72;
        public static final int BMAN_SESSION_TEMPLATE = 73;
        public static final int BMAN_SUBMIT_TEMPLATE = 74;
        public static final int BRACKET_MARKER = 75;
        public static final int CLIENT_ID = 76;
        public static final int SESSION_COOKIE_MARKER = 77;
        public static final int SESSION_SECRET_MARKER = 78;
        public static final int SESSION_TOKEN_MARKER = 79;
        public static final int SRC_LANG_ID = 80;
        public static final int TEXT_KEY_ID = 81;
    }

    public static class GlowTemplates {
        public static final int GLOW_URL_TEMPLATE = 90;
    }
}
