/*
 * Chooses among translation engines according to the flags in AppContext.TranslatorState and
 * AppContext.Mode, trying them in the order TranslationService, BmanTranslator, GlowTranslator.
 * translateWithFallback returns the first result whose success key is true, or else a
 * createEmptyResult map with every expected key filled. initEngines, buildRequestUrl and
 * getTranslationFile follow the same precedence. A static cache keyed by engine, languages and
 * text holds timestamped translations and is trimmed by evicting the oldest entry past 200.
 * Part-of-speech and section labels map to localized names through posMap.
 */
package app.util;

import com.jaldalia.mulang.R;

import android.text.Html;
import android.text.Spanned;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import s4.AppContext;
import s4.ResultKeys;
import t4.EventData;
import t4.EventQueue;

public abstract class TranslationUtils {
    public static final WeakReference listenerRef = new WeakReference(null);
    public static final WeakReference callbackRef = new WeakReference(null);
    public static EventData resultCache = new EventData();
    public static boolean translating = false;
    /**
     * Built once at class initialisation; the string resources are resolved only when a label is
     * looked up.
     */
    private static final EventData posMap = createPosMap();

    // Cache for translation results with timestamps
    private static final EventData translationCache = new EventData();

    public static boolean isSupportedLang(String lang) {
        if (HttpClient.isOffline()) return false;
        // Wrapping the code in pipes forces a whole-entry match: "zh-CN" matches but "zh" does
        // not. An empty code never matches, since "||" does not occur. The check returns false
        // whenever HttpClient reports offline.
        return "|af|ar|bg|bn|ca|cs|da|de|el|en|es|et|fi|fr|gu|he|hi|hu|id|is|it|ja|jw|km|kn|ko|la|lv|ml|mr|ms|my|ne|nl|no|pl|pt|ro|ru|si|sk|sr|su|sv|ta|te|th|tl|tr|uk|ur|vi|zh-CN|zh-TW|".contains("|"+lang+"|");
    }

    public static File getTranslationFile(String text, String lang) {

        // With neither engine enabled, the result is a File with an empty path, not null.
        File file = new File("");
        if (AppContext.TranslatorState.fileEngineEnabled) {
            file = TranslationService.downloadMediaChunked(text, lang);
        }
        // The file engine wins when both flags are set, so this branch runs only when Bman alone
        // is enabled.
        if (AppContext.TranslatorState.bmanEnabled && !AppContext.TranslatorState.fileEngineEnabled) {
            return BmanTranslator.translateFile( text, lang);
        }

        return file;
    }

    // Empty result with all required keys
    public static EventData createEmptyResult(String text, String fromLang, String toLang) {
        EventData empty = new EventData();
        // A false success makes callers that test isTrue(ResultKeys.success) treat this as a
        // failure. Every text field is "" and every list field an empty EventQueue.
        empty.put(ResultKeys.success, false);
        empty.put(ResultKeys.req_text, text);
        empty.put(ResultKeys.req_lang_from, fromLang);
        empty.put(ResultKeys.req_lang_to, toLang);
        empty.put(ResultKeys.transl, "");
        empty.put(ResultKeys.sugg, "");
        empty.put(ResultKeys.phonet, "");
        empty.put(ResultKeys.tran_ex, new EventQueue());
        empty.put(ResultKeys.synony, new EventQueue());
        empty.put(ResultKeys.defini, new EventQueue());
        empty.put(ResultKeys.exampl, new EventQueue());
        return empty;
    }

    public static String stripHtml(String html){
        return Html.fromHtml(html).toString();
    }

    public static Spanned toUnderlinedHtml(String html) {
        // Italic tags become underline tags before parsing, e.g. "<i>run</i>" renders as
        // underlined "run".
        html = html.replace("<i>", "<u>");
        html = html.replace("</i>", "</u>");
        return StringUtil.fromHtml(html);
    }

    public static boolean isSupportedLangAlt(String lang) {
        if (HttpClient.isOffline()) return false;
        // Uses the same pipe-delimited whole-entry match as isSupportedLang, over a longer list.
        return "|af|ar|bg|bn|bs|ca|cs|cy|da|de|el|en|eo|es|et|fi|fr|gu|he|hi|hr|hu|hy|id|is|it|iw|ja|jw|km|kn|ko|la|lv|mk|ml|mr|ms|my|ne|nl|no|pl|pt|ro|ru|si|sk|sq|sr|su|sv|sw|ta|te|th|tl|tr|uk|ur|vi|zh-CN|zh-TW|".contains("|"+lang+"|");
    }

    public static void cacheTranslation(String engine, String fromLang, String toLang, String text, String trans) {
        if (text.isEmpty() || fromLang.isEmpty() || toLang.isEmpty()) return;
        Long now = TimeUtils.now();
        // The key joins engine, both languages and the text with "||", so the same text cached by
        // two engines or for two language pairs is stored separately.
        String key = engine + "||" + fromLang + "||" + toLang + "||" + text;
        EventData data = new EventData();
        data.put("time", now);
        data.put("trans", trans);
        translationCache.put(key, data);
        // Each insert is followed by a trim. Replacing an existing key does not grow the map.
        trimCache(200);
    }

    public static String getCachedTranslation(String engine, String fromLang, String toLang, String text) {
        // An empty string signals a miss, skipped empty input, or a cached empty translation
        // alike.
        if (text.isEmpty() || fromLang.isEmpty() || toLang.isEmpty()) return "";
        String key = engine + "||" + fromLang + "||" + toLang + "||" + text;
        EventData cached = translationCache.getMap(key);
        if (cached == null) return "";
        return cached.getString("trans");
    }

    public static void trimCache(int maxSize) {
        AbstractMap cache = translationCache;
        // Early return if cache is not full
        if (cache.size() <= maxSize) return;
        // Track oldest entry in single pass
        Long oldestTime = TimeUtils.now();
        String oldestKey = "";

        for (Map.Entry entry : (Set<Map.Entry>) cache.entrySet()) {
            String key = (String) entry.getKey();
            EventData data = (EventData) entry.getValue();
            Long time = data.getLong("time");
            if (time < oldestTime) {
                oldestTime = time;
                oldestKey = key;
            }
        }

        // At most one entry is removed per call, which is enough when a trim follows each single
        // insert.
        if (!oldestKey.isEmpty()) {
            translationCache.remove(oldestKey);
            DialogUtil.appendLog("tra-cache-remove");
        }
    }

    // Tries each enabled engine in turn, falling back to an empty result
    public static EventData translateWithFallback(String text, String fromLang, String toLang) {
        // Outside the expected mode, no engine is called and a failure result is returned at once.
        if (AppContext.Mode.current != AppContext.Mode.expected) {
            return createEmptyResult( text, fromLang, toLang);
        }

        // Input is cut to 4500 characters before any engine sees it, and the fallback result
        // carries the truncated text, not the original.
        String truncatedText = StringUtil.truncate(text, 4500);

        // Each engine runs only if it is enabled and every earlier one failed or was disabled. An
        // unsuccessful result is discarded, not merged.
        if (AppContext.TranslatorState.fileEngineEnabled) {
            EventData result = TranslationService.translate(truncatedText, fromLang, toLang);
            if (result.isTrue(ResultKeys.success)) {
                return result;
            }
        }

        if (AppContext.TranslatorState.bmanEnabled) {
            EventData result = BmanTranslator.translate( truncatedText, fromLang, toLang);
            if (result.isTrue(ResultKeys.success)) {
                return result;
            }
        }

        if (AppContext.TranslatorState.glowEnabled) {
            EventData result = GlowTranslator.translate(truncatedText, fromLang, toLang);
            if (result.isTrue(ResultKeys.success)) {
                return result;
            }
        }

        return createEmptyResult(truncatedText, fromLang, toLang);
    }

    public static void initEngines() {
        if (HttpClient.isOffline()) return;
        if (AppContext.Mode.current != AppContext.Mode.expected) return;

        // Backoff is updated on every call that passes the guards. Initialisation then stops at
        // the first enabled engine, and each flag is read after the previous engine's call has
        // run.
        TranslationService.updateBackoff();
        if (AppContext.TranslatorState.fileEngineEnabled) return;

        BmanTranslator.initSession();
        if (AppContext.TranslatorState.bmanEnabled) return;

        GlowTranslator.initSession();
    }

    public static EventData createPosMap() {
        return new EventData(
                "phonet", R.string.phonetic,
                "adjective", R.string.adjective,

                // Translation sections
                "trans", R.string.gen__translation,
                "defin", R.string.definition,
                "synom", R.string.synonyms,
                "examp", R.string.examples,

                // Parts of speech
                "verb", R.string.verb,
                "noun", R.string.noun,
                "adverb", R.string.adverb,
                "pronoun", R.string.pronoun,
                "preposition", R.string.preposition,
                "conjunction", R.string.conjunction,
                "exclamation", R.string.exclamation,
                "interjection", R.string.interjection,
                "article", R.string.article,
                "particle", R.string.particle,
                "abbreviation", R.string.abbreviation,
                "symbol", R.string.symbol
        );
    }

    public static String toPartOfSpeechName(String mainLabel) {
        // getInt returns -1 for labels absent from posMap, and the boxed value is compared with
        // equals(-1). E.g. "noun" gives the localized noun string, while "idiom" is returned
        // unchanged.
        Object label = posMap.getInt(mainLabel, -1);
        if (label.equals(-1)) {
            return mainLabel;
        }
        else
            mainLabel = LanguageUtils.getStringOrEmpty((Integer) label);
        return mainLabel;
    }

    public static String buildRequestUrl(String text, String langFrom) {
        // Only the file engine and Bman build request URLs; with Glow alone the result is "".
        if (AppContext.TranslatorState.fileEngineEnabled) {
            return TranslationService.buildMediaUrl(text, langFrom);
        }
        if (AppContext.TranslatorState.bmanEnabled) {
            return BmanTranslator.buildRequestTemplate(text, langFrom);
        }
        return "";
    }
}
