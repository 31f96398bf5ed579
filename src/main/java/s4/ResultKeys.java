/*
 * String keys for the fields of a translation result record, which as EventData is a map keyed by
 * Object. The value of each constant is exactly its own field name, so a key read back from a
 * record matches the name of its constant.
 */
package s4;

/** Keys of a translation result. */
public abstract class ResultKeys {
    public static final String success = "success";
    public static final String req_text = "req_text";
    public static final String req_lang_from = "req_lang_from";
    public static final String req_lang_to = "req_lang_to";
    /**
     * The map compares keys with equals, so another String with the same text finds the same
     * entry.
     */
    public static final String transl = "transl";
    public static final String transl_femme = "transl_femme";
    public static final String transl_mascu = "transl_mascu";
    public static final String phonet = "phonet";
    public static final String sugg = "sugg";
    public static final String tran_ex = "tran_ex";
    public static final String defini = "defini";
    public static final String synony = "synony";
    public static final String exampl = "exampl";
    public static final String categ_typ = "categ_typ";
    public static final String word_src = "word_src";
    public static final String word_from = "word_from";
    public static final String word_li = "word_li";
    public static final String word_to_li = "word_to_li";
    public static final String defin_li = "defin_li";
    public static final String defin_str = "defin_str";
    public static final String examp_str = "examp_str";
    public static final String synon_li = "synon_li";
}
