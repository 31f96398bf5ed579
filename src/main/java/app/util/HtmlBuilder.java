/*
 * Renders a translation result as HTML fragments and pages. build writes a translations section
 * from tran_ex and a definitions section from defini, with the exampl list last. Each group in
 * those sections opens with its part of speech in italics. Every heading and label goes through
 * TranslationUtils.toPartOfSpeechName, and word and definition text goes through escape. wrap then
 * places a fragment into a full page coloured with ThemeManager.primaryTextColor.
 */
package app.util;

import android.text.TextUtils;

import java.util.List;

import s4.ResultKeys;
import t4.EventData;

/** The dictionary view's HTML, built from a translation result. */
public abstract class HtmlBuilder {

    /**
     * translations: the result's tran_ex by part of speech, with the reverse translations of each
     * word when reverse is set; definitions: the result's defini with their examples and synonyms,
     * then the exampl list.
     */
    public static String build(EventData result, boolean translations, boolean definitions, boolean reverse) {
        StringBuilder html = new StringBuilder();
        // A null result gives an empty page body.
        if (result == null) return "";
        if (translations) {
            html.append(heading("trans"));
            // Every element must be an EventData; any other type throws ClassCastException at the
            // cast.
            for (Object category : result.getList(ResultKeys.tran_ex)) {
                EventData group = (EventData) category;
                html.append("<p><i>").append(TranslationUtils.toPartOfSpeechName(group.getString(ResultKeys.categ_typ))).append("</i><br>");
                for (Object entry : group.getList(ResultKeys.word_li)) {
                    EventData word = (EventData) entry;
                    // The source word is trimmed before it is escaped.
                    html.append("<b>").append(escape(word.getString(ResultKeys.word_from).trim())).append("</b>");
                    List reverseWords = word.getList(ResultKeys.word_to_li);
                    // Reverse words are shown only when the flag is set and the list is not empty,
                    // joined as "a, b".
                    if (reverse && !reverseWords.isEmpty()) {
                        html.append(" &ndash; ").append(escape(TextUtils.join(", ", reverseWords)));
                    }
                    html.append("<br>");
                }
                html.append("</p>");
            }
        }
        if (definitions) {
            html.append(heading("defin"));
            for (Object category : result.getList(ResultKeys.defini)) {
                EventData group = (EventData) category;
                // Definitions of one part of speech form one numbered list.
                html.append("<p><i>").append(TranslationUtils.toPartOfSpeechName(group.getString(ResultKeys.categ_typ))).append("</i><ol>");
                for (Object entry : group.getList(ResultKeys.defin_li)) {
                    EventData definition = (EventData) entry;
                    html.append("<li>").append(escape(definition.getString(ResultKeys.defin_str)));
                    String example = definition.getString(ResultKeys.examp_str);
                    // An empty example is left out.
                    if (!example.isEmpty()) html.append("<br><i>\"").append(escape(example)).append("\"</i>");
                    List synonyms = definition.getList(ResultKeys.synon_li);
                    if (!synonyms.isEmpty()) {
                        // The synonym label is looked up through the same name table as the
                        // part-of-speech labels.
                        html.append("<br>").append(TranslationUtils.toPartOfSpeechName("synom")).append(": ")
                                .append(escape(TextUtils.join(", ", synonyms)));
                    }
                    html.append("</li>");
                }
                html.append("</ol></p>");
            }
            List examples = result.getList(ResultKeys.exampl);
            // The examples section only appears with definitions and only when the list has items.
            if (!examples.isEmpty()) {
                html.append(heading("examp")).append("<p>");
                for (Object example : examples) html.append(example).append("<br>");
                html.append("</p>");
            }
        }
        return html.toString();
    }

    /** A whole page around the body, in the theme's text colour and with the given CSS. */
    public static String wrap(String body, String css) {
        // Masking drops the alpha byte, so 0xFF212121 becomes "#212121".
        String color = String.format("#%06X", ThemeManager.primaryTextColor & 0xFFFFFF);
        return "<html><head><meta charset=\"utf-8\"><style>" + css
                + " body { color: " + color + "; background: transparent; }</style></head><body>"
                + body + "</body></html>";
    }

    static String heading(String label) {
        return "<h4>" + TranslationUtils.toPartOfSpeechName(label) + "</h4>";
    }

    static String escape(String text) {
        // htmlEncode turns characters such as <, > and & into entities.
        return TextUtils.htmlEncode(text);
    }
}
