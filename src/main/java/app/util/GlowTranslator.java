/*
 * Translates text with one GET request per call and parses a reply made of nested JSON arrays.
 * translate adds spaces after sentence punctuation, checks a cache, builds the URL with
 * buildRequest, fetches it and passes the reply to parseResponse, which joins the first element of
 * each segment. initSession makes no request: it only updates the shared okUntil, nextRetry and
 * retryIndex timing and marks AppContext.TranslatorState.glowOk true.
 */
package app.util;

import org.json.JSONArray;

import s4.AppContext;
import s4.Constants;
import s4.ResultKeys;
import t4.EventData;
import t4.EventQueue;

////////////////////////////////////////////////
// Purpose : text translation                 //
// translation from source language to        //
// target language                            //
////////////////////////////////////////////////
public abstract class GlowTranslator {

    /**
     * okUntil and nextRetry are millisecond times compared with TimeUtils.now(), and retryDelays
     * are seconds, as in initSession below.
     */
    public static long  okUntil;
    public static final int[] retryDelays = {8, 10, 15, 20, 30};
    public static int   retryIndex = 0;
    public static long  nextRetry = 0L;

    // ========================================================
    public static EventData parseResponse(String textTo, String srcLang, String dstLang, String response, boolean isMainForm) {
        String translation = "";
        EventData ret = TranslationUtils.createEmptyResult(textTo, srcLang, dstLang);

        // abort if original text empty
        if (textTo.isEmpty() || (response.length() == 0)) { return ret; }
        if (!response.startsWith("[[[")) { return ret; } // unexpected response format

        // The disable flag is checked only after the format check, so a reply in the wrong format
        // returns before glowOk is cleared.
        if (AppContext.DebugFlags.glowDisabled) {
            AppContext.TranslatorState.glowOk = false;
            return ret;
            }

        try {
            JSONArray jsa = new JSONArray(response);
            EventQueue parsedJson = JsonUtils.toList(jsa);
            // Each element of the first top-level array is a segment whose element 0 is text;
            // segments are joined with a leading space, so "Hola" and "mundo" give " Hola mundo".
            int tsize = parsedJson.at(0).toList().size();

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tsize; i++) {
                String s1 = parsedJson.at(0, i, 0).asString();
                sb.append(" ").append(s1);
                }
            translation = sb.toString();
            } catch (Exception ignored) {}

        // Any parse error leaves translation empty, so success is set only when text was found.
        if (!translation.isEmpty()) {
            ret.put(ResultKeys.transl, translation);
            ret.put(ResultKeys.success, true);
            }
        return ret;
        }

    // ========================================================
    public static EventData translate(String rawText, String srcLang, String dstLang) {

        EventData resultData;
        String textTo = StringUtil.truncateWithSuffix(rawText.trim(), 3950, "");

        String ideoFullStop = StringUtil.charFromCode(0x3002);
        String fullqm = StringUtil.charFromCode(0xff1f);
        String fullem = StringUtil.charFromCode(0xff01);
        // A space is added after each of these marks and after each newline, so "Hi.Bye" becomes
        // "Hi. Bye"; the adjusted text is also the cache key.
        String rawTextAdj = textTo.replace(".", ". ")
                .replace("?", "? ")
                .replace("!", "! ")
                .replace("\n", "\n ")
                .replace(ideoFullStop, ideoFullStop + " ")
                .replace(fullqm, fullqm + " ")
                .replace(fullem, fullem + " ");

        String backup = TranslationUtils.getCachedTranslation("glow", srcLang, dstLang, rawTextAdj);
        if (backup.isEmpty()) {
            HttpClient.init();
            String urx = buildRequest(rawTextAdj, srcLang, dstLang);
            // Both timeouts are 10000.
            String response = HttpClient.fetch(urx, 10000, 10000);

            boolean isMainForm = true;
            resultData = parseResponse(rawTextAdj, srcLang, dstLang, response, isMainForm);
            if (!resultData.getString(ResultKeys.transl).isEmpty()) {
                AppContext.TranslatorState.glowOk = true;
                // The raw reply is cached, so a later hit is parsed the same way.
                TranslationUtils.cacheTranslation("glow", srcLang, dstLang, rawTextAdj, response);
                DialogUtil.appendLog("glow-tra-ok");
                }
            else {
                AppContext.TranslatorState.glowOk = false;
                DialogUtil.appendLog("glow-tra-no");
                }
            }
        else {
            boolean isMainForm = true;
            resultData = parseResponse(rawTextAdj, srcLang, dstLang, backup, isMainForm);
            DialogUtil.appendLog("glow-tra-ok (cached)");
            }
        return resultData;
        }

    // ========================================================
    public static void initSession() {
        if (TimeUtils.now() < nextRetry) return;                            // don't retry in cooldown
        if (AppContext.TranslatorState.glowOk && (TimeUtils.now() < okUntil))
            { return; }                                         // cool down after success

        // glowOk read here may come from the last translate call; each run that gets past the
        // checks above sets it true at the end.
        if (AppContext.TranslatorState.glowOk) {
            retryIndex = 0;
            okUntil = TimeUtils.now() + 15 * 60 * 1000;  // after success stop tries for 15 min
            }
        else {
            // Example: two failures in a row wait 8 and then 10 seconds, leaving retryIndex at 2.
            nextRetry = TimeUtils.now() + retryDelays[retryIndex] * 1000;
            if (retryIndex + 1 < retryDelays.length) { retryIndex++; }
            }
        AppContext.TranslatorState.glowOk = true;  // translator functional?
        DialogUtil.appendLog("glow-ini");
        }

    // ========================================================
    public static String buildRequest(String rawText, String srcLang, String destLang) {
        String urx = Config.getText(Constants.GlowTemplates.GLOW_URL_TEMPLATE);
        // URL-encoding keeps spaces and symbols in the text from breaking the query.
        rawText = StringUtil.urlEncode(rawText);
        // define urx
        urx = urx.replace("x1x", srcLang);
        urx = urx.replace("x2x", destLang);
        urx = urx.replace("x3x", rawText);
        return urx;
        }

    } // end
