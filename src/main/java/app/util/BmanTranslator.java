/*
 * Translates text through a web service reached with session values taken from a bootstrap page.
 * initSession fetches that page, pulls a token, cookie and secret into static fields, and manages
 * success and retry cooldowns through shared static timing fields. The build methods then fill
 * configured templates with those values, a request id and the text. translate posts one request,
 * caches the raw response and hands it to parseResponse, which extracts the main translation and,
 * for the main form, category, definition and example lists into an EventData. translateFile
 * instead splits text into chunks, posts each one and writes the joined result to a cache file,
 * while AppContext.TranslatorState.bmanOk records the latest outcome.
 */
package app.util;

import java.io.File;
import java.util.HashMap;
import java.util.List;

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
public abstract class BmanTranslator {

    /**
     * Millisecond time until which initSession skips all work after a successful start; it is set
     * 15 minutes ahead.
     */
    public static long  okUntil;
    /**
     * Backoff steps in seconds for failed starts: the 1st failure waits 8 s, the 2nd 10 s, and
     * from the 5th on each waits 30 s because retryIndex stops at the last slot.
     */
    public static final int[] retryDelays = {8, 10, 15, 20, 30};
    /**
     * Index into retryDelays for the next failure; it is reset to 0 on success.
     */
    public static int   retryIndex = 0;
    /**
     * Millisecond time before which initSession returns without trying again.
     */
    public static long  nextRetry = 0L;

    // init strings
    public static final String textKeyParam = Config.getText(Constants.UrlTemplates.TEXT_KEY_ID);
    /**
     * These values are read from Config when the class loads, so Config must answer by the time
     * this class is first used.
     */
    public static final String srcLangParam = Config.getText(Constants.UrlTemplates.SRC_LANG_ID);
    public static final String clientId = Config.getText(Constants.UrlTemplates.CLIENT_ID);
    /**
     * Session values filled by initSession from the bootstrap page; they start empty and the
     * request builders insert whatever they hold, so initSession should run before them.
     */
    public static String sessionToken = "";
    public static String sessionCookie = "";
    public static String sessionSecret = "";
    /**
     * Set at class load through generateRequestId; every builder call replaces it again.
     */
    public static int    requestId = generateRequestId();
    /**
     * Bootstrap URL with a random number inserted, rebuilt on each fetching run of initSession and
     * passed along with the page request.
     */
    public static String endpointUrl = "";

    // ========================================================
    public static int generateRequestId() {
        // At class load requestId is still 0, so the first branch draws
        // NumberUtil.randomUpTo(99900) + 1; later calls add 100000.
        if (requestId == 0) {
            requestId = NumberUtil.randomUpTo(99900) + 1;
            }
        else {
            requestId = requestId + 100000;
            }
        // the computed id is replaced by a fixed value
        requestId = 1570482;
        return requestId;
        }

    // ========================================================
    public static File translateFile(String text, String destLang) {
        // Limit passed to StringUtil.chunk; each resulting chunk becomes one request.
        int targetLimit = 199;
        String ideoFullStop = StringUtil.charFromCode(0x3002);
        String fullqm = StringUtil.charFromCode(0xff1f);
        String fullem = StringUtil.charFromCode(0xff01);
        // Chunks are cut at these characters: ASCII . , ! ; plus the three built from code points
        // above.
        String delimitersStr = ".,!;" + ideoFullStop + fullqm + fullem;
        // Only the first 1000 characters are translated, and newlines are removed so chunks
        // contain no line breaks.
        String shortText = StringUtil.truncate(text, 1000).replace("\n", "");
        List<String> textChunks = StringUtil.chunk(shortText, delimitersStr, targetLimit);
        int totalChunks = textChunks.size();
        StringBuilder sbMergedTranslation = new StringBuilder();

        for (int i = 0; i <= totalChunks - 1; i++) {
            String textChunk = textChunks.get(i);
            // Each chunk gets a fresh URL from the session fields and a request id, so initSession
            // must have filled those first.
            String urx = buildRequestTemplate(textChunk, destLang);
            // The chunk is escaped here because buildRequest inserts its first argument, txLang,
            // as given.
            String requestJson = buildRequest(StringUtil.escapeJson(textChunk), destLang);
            HashMap form = new HashMap();
            form.put(textKeyParam, requestJson);
            String httpResponse = HttpClient.postForm(urx, form);
            // The translation is the text between the two quoted-bracket markers; a "<fail>"
            // result is skipped, so the merged text can have gaps where chunks failed.
            String chunkTranslation = StringUtil.substringBetween(httpResponse, "\"[\\\"", "\"]\"");
            if (!chunkTranslation.equals("<fail>")) {
                sbMergedTranslation.append(chunkTranslation);
                ThreadUtil.sleep(100);
                }
            }

        String mergedTranslation = sbMergedTranslation.toString();
        if (mergedTranslation.isEmpty()) {
            // An empty File path signals that no chunk was translated, so callers must check the
            // path rather than expect a file.
            return new File("");
            }
        // The cache key uses the full original text, not the truncated one; any old file is
        // deleted before the new text is written.
        File tempFile = FileCache.getFile(AudioActions.buildCacheKey(text, destLang));
        tempFile.delete();
        FileUtils.writeText(tempFile, mergedTranslation);
        return tempFile;
        }

    // ========================================================
    public static EventData parseResponse(String srcText, String srcLang, String dstLang, String response, boolean isMainForm) {
        // ret starts as the empty result, so every early return leaves success unset by this
        // method.
        EventData ret = TranslationUtils.createEmptyResult(srcText, srcLang, dstLang);

        // abort if original text empty
        if (srcText.isEmpty()) {  return ret;  }
        // An empty response, such as in offline mode where translate passes the empty cache value,
        // marks the service as not working.
        if (response.length() == 0) {
            AppContext.TranslatorState.bmanOk = false;
            return ret;
            }

        // main section
        String rx1 = StringUtil.substringBetweenNth(response, "[[", Config.getText(Constants.UrlTemplates.BRACKET_MARKER), 2);
        // The slice between the second "[[" and the configured marker is re-wrapped so it parses
        // as a JSON array holding one string; getString(0) returns that string, which is then
        // parsed again as the real payload.
        String s1 = "[ \"[[" + rx1 + "]";

        // Created before the try so the later blocks can read it; if parsing fails, transl stays
        // empty and the method returns before those blocks.
        EventQueue jsx1 = new EventQueue();
        try {
            String json = new JSONArray(s1).getString(0);
            jsx1 = JsonUtils.toList(new JSONArray(json));

            int nEx = 0;                                // num of translated segments
            // The size of jsx1[1][0] selects the layout: 1 means a list of segments, 2 or more
            // means separate variants.
            int len = jsx1.at(1, 0).toList().size();    // indicates what part of json is to be parsed
            boolean extFormat = len >= 2;               // checking length and type of multidim array
            String femn = "";
            String mascu = "";
            String general = "";

            // Segments come from jsx1[1][0][0][5][i][0], each added with a leading space, and a
            // segment of ". " becomes a newline; for example "Hello", ". ", "world" give " Hello
            // \n world".
            if (len == 1) {
                nEx = jsx1.at(1, 0, 0, 5).toList().size();
                StringBuilder sbTranslOther = new StringBuilder();
                String tOneWord = "";
                for (int i = 0; i < nEx; i++) {
                    tOneWord = jsx1.at(1, 0, 0, 5, i, 0).asString();
                    if (tOneWord.equals(". ")){ tOneWord = "\n";  }
                    if(!tOneWord.isEmpty()){ sbTranslOther.append(" ").append(tOneWord); }
                    }
                general = sbTranslOther.toString();
                }

            // With variants, [1][0][0][0] and [1][0][1][0] are stored under the femme and mascu
            // keys, and the second one becomes the main translation.
            if (extFormat) {
                femn = jsx1.at(1, 0, 0, 0).asString();   // female
                mascu = jsx1.at(1, 0, 1, 0).asString();  // male
                general = mascu;
                ret.put(ResultKeys.transl_femme, femn);
                ret.put(ResultKeys.transl_mascu, mascu);
                }

            // skip if something is missing
            if (mascu.isEmpty() && general.isEmpty()) {
                // Reached when jsx1[1][0] is empty, all segments are empty, or the second variant
                // is empty.
                AppContext.TranslatorState.bmanOk = false;
                return ret;  }

            // If either of these reads throws, transl is never set because its put comes after
            // them, and the check below reports failure.
            String phonet = jsx1.at(1, 0, 0, 1).asString(); // phonetic spelling
            String suggestion = jsx1.at(0, 1, 0, 0, 1).asString();
            ret.put(ResultKeys.transl, general);
            ret.put(ResultKeys.phonet, phonet);
            ret.put(ResultKeys.sugg, suggestion);
            }
        catch (Exception e) {
            }
        // Exceptions above are swallowed, so this check is what turns a malformed response into a
        // failure.
        if (ret.getString(ResultKeys.transl).isEmpty()) {
            AppContext.TranslatorState.bmanOk = false;
            return ret;
            }
        ret.put(ResultKeys.success, true);
        // Callers passing false get only the main fields; the three lookups below run only for the
        // main form.
        if (!isMainForm) {  return ret;  }

        // Each block below sits in its own try, so a failure in one leaves the others intact; a
        // throw inside a block skips its put, so that key is absent rather than partly filled.
        try { // explanations
            int len = jsx1.at(3, 5, 0).toList().size();
            EventData categoryData;
            EventQueue allCategories = new EventQueue();
            for (int categIdx = 0; categIdx < len; categIdx++) {
                categoryData = new EventData();
                String categoryTitle = jsx1.at(3, 5, 0, categIdx, 0).asString();
                int wordsLen = jsx1.at(3, 5, 0, categIdx, 1).toList().size();
                categoryData.put(ResultKeys.categ_typ, categoryTitle);
                categoryData.put(ResultKeys.word_src, "");

                EventData categWordsData;
                EventQueue wordsDataList = new EventQueue();
                // categoryWords
                for (int i = 0; i < wordsLen; i++) {
                    categWordsData = new EventData();
                    String wordFrom = jsx1.at(3, 5, 0, categIdx, 1, i, 0).asString(); // word
                    String wordClass = jsx1.at(3, 5, 0, categIdx, 1, i, 1).asString(); // wordClass
                    List<Object> wordsTo = jsx1.at(3, 5, 0, categIdx, 1, i, 2).toList(); // word synonyms
                    // The word class is placed before the word, separated by a space.
                    categWordsData.put(ResultKeys.word_from, wordClass + " " + wordFrom);
                    categWordsData.put(ResultKeys.word_to_li, wordsTo);
                    wordsDataList.add(categWordsData);
                    }
                categoryData.put(ResultKeys.word_li, wordsDataList);
                allCategories.add(categoryData);
                }
            ret.put(ResultKeys.tran_ex, allCategories);
            }
        catch (Exception e) {
            }

        try {
            int len = jsx1.at(3, 1, 0).toList().size();
            EventData categoryData ;
            EventQueue allCategories = new EventQueue();
            for (int categIdx = 0; categIdx < len; categIdx++) {
                categoryData = new EventData();
                String categoryTitle = jsx1.at(3, 1, 0, categIdx, 0).asString(); // category
                int wordsLen = jsx1.at(3, 1, 0, categIdx, 1).toList().size();
                categoryData.put(ResultKeys.categ_typ, categoryTitle);
                categoryData.put(ResultKeys.word_src, "");

                EventData categWordsData;
                EventQueue categoryWords = new EventQueue();
                for (int i = 0; i < wordsLen; i++) {
                    categWordsData = new EventData();
                    String definition = jsx1.at(3, 1, 0, categIdx, 1, i, 0).asString(); // definition
                    String example = jsx1.at(3, 1, 0, categIdx, 1, i, 1).asString(); // example
                    categWordsData.put(ResultKeys.defin_str, definition);
                    categWordsData.put(ResultKeys.examp_str, example);

                    // synonyms
                    EventQueue synonyms = new EventQueue();
                    // Synonyms from the three groups at index 5, slots 0, 1 and 2, are merged into
                    // one list in that order.
                    int x0len = jsx1.at(3, 1, 0, categIdx, 1, i, 5, 0, 0).toList().size();
                    if (x0len > 0) for (int idx = 0; idx < x0len; idx++) {
                        String s = jsx1.at(3, 1, 0, categIdx, 1, i, 5, 0, 0, idx, 0).asString();
                        synonyms.add(s);
                        }
                    int x1len = jsx1.at(3, 1, 0, categIdx, 1, i, 5, 1, 0).toList().size();
                    if (x1len > 0) for (int idx = 0; idx < x1len; idx++) {
                        String s = jsx1.at(3, 1, 0, categIdx, 1, i, 5, 1, 0, idx, 0).asString();
                        synonyms.add(s);
                        }
                    int x2len = jsx1.at(3, 1, 0, categIdx, 1, i, 5, 2, 0).toList().size();
                    if (x2len > 0) for (int idx = 0; idx < x2len; idx++) {
                        String s = jsx1.at(3, 1, 0, categIdx, 1, i, 5, 2, 0, idx, 0).asString();
                        synonyms.add(s);
                        }
                    categWordsData.put(ResultKeys.synon_li, synonyms);
                    categoryWords.add(categWordsData);
                    }
                categoryData.put(ResultKeys.defin_li, categoryWords);
                allCategories.add(categoryData);
                }
            ret.put(ResultKeys.defini, allCategories);
            } catch (Exception e) {
                }

        try { // examples
            // Each example string is element 1 of its entry.
            int len = jsx1.at(3, 2, 0).toList().size();
            EventQueue tmpList = new EventQueue();
            for (int i = 0; i < len; i++) {
                tmpList.add(jsx1.at(3, 2, 0, i, 1).asString());
                }
            ret.put(ResultKeys.exampl, tmpList);
            } catch (Exception e) {
        }
        return ret;
        }

    // ========================================================
    public static String buildRequest(String txLang, String destLang) {
        // Placeholders receive x1x the client id, x2x the text passed as txLang, which callers
        // must escape for JSON, and x3x the target language.
        String sourceTx = Config.getText(Constants.UrlTemplates.BMAN_REQUEST_TEMPLATE);
        sourceTx = sourceTx.replace("x1x", clientId);
        sourceTx = sourceTx.replace("x2x", txLang);
        sourceTx = sourceTx.replace("x3x", destLang);
        return sourceTx;
        }

    // ========================================================
    // generate request string for text translation
    public static String buildSubmitRequest(String textTo, String srcLang, String destLang) {
        // The text is escaped here, so callers pass raw text.
        textTo = StringUtil.escapeJson(textTo);
        String sourceTx = Config.getText(Constants.UrlTemplates.BMAN_SUBMIT_TEMPLATE);
        // Placeholders x1x to x4x receive the source-language parameter name, the escaped text and
        // the two language codes.
        sourceTx = sourceTx.replace("x1x", srcLangParam);
        sourceTx = sourceTx.replace("x2x", textTo);
        sourceTx = sourceTx.replace("x3x", srcLang);
        sourceTx = sourceTx.replace("x4x", destLang);
        return sourceTx;
        }

    // ========================================================
    public static EventData translate(String rawText, String srcLang, String dstLang) {
        String urx;
        String response;
        EventData resultData;
        // Input is trimmed and cut to 3950 characters; this cut text is also the cache key, so
        // longer inputs sharing their first 3950 characters share one entry.
        String textTo = StringUtil.truncateWithSuffix(rawText.trim(), 3950, "");
        String backup = TranslationUtils.getCachedTranslation("bman", srcLang, dstLang, textTo);

        // A cache miss posts a request; a hit replays the stored raw response through
        // parseResponse without touching bmanOk or the network.
        if (backup.isEmpty()) {
            generateRequestId();
            HashMap form = new HashMap();
            form.put(textKeyParam, buildSubmitRequest(textTo, srcLang, dstLang));
            // The URL carries the session fields from initSession and a fresh request id.
            urx = buildInitRequest();
            // In offline mode response takes backup, which is empty on this path, so parseResponse
            // reports failure.
            if (!AppContext.DebugFlags.offline) {
                response = HttpClient.postForm(urx, form);
                }
            else {  response = backup;  }

            resultData = parseResponse(textTo, srcLang, dstLang, response, true);
            if (!resultData.getString(ResultKeys.transl).isEmpty()) {
                AppContext.TranslatorState.bmanOk = true;
                // The raw response, not the parsed result, is cached, so a cache hit goes through
                // the same parsing.
                TranslationUtils.cacheTranslation("bman", srcLang, dstLang, textTo, response);
                DialogUtil.appendLog("bman-tra-ok");
                }
            else {
                AppContext.TranslatorState.bmanOk = false;
                DialogUtil.appendLog("bman-tra-no");
                }
            }
        else {
            boolean isMainForm = true;
            resultData = parseResponse(textTo, srcLang, dstLang, backup, isMainForm);
            DialogUtil.appendLog("bman-tra-ok (cached)");
            }
        return resultData;
        }

    // ========================================================
    public static void initSession() {
        // Order matters: a pending retry delay wins, then a still-valid success window, and only
        // after both may the page be fetched.
        if (TimeUtils.now() < nextRetry) return;                        // don't retry in cooldown
        if (TimeUtils.now() < okUntil && AppContext.TranslatorState.bmanOk)
            { return; }                                // cool down after success

        // The page is fetched at most once per 3000 ms; otherwise, and always in offline mode, the
        // markers below are read again from the page already stored in TranslatorState.
        if (TimeUtils.now() > (AppContext.TranslatorState.lastBootstrapTime + 3000)) {  // avoid refreshing
            String initial_Url = Config.getText(Constants.UrlTemplates.BMAN_INIT_URL);
            endpointUrl = Config.getText(Constants.UrlTemplates.BMAN_BOOTSTRAP_URL);
            // The "876" placeholder gets the string from NumberUtil.randomNumberString(121, 896).
            endpointUrl = endpointUrl.replace("876", NumberUtil.randomNumberString(121, 896));

            if (!AppContext.DebugFlags.offline) {
                HttpClient.init();
                // Both timeouts are 5000; the page is kept in shared state for later runs.
                AppContext.TranslatorState.bootstrapPage = HttpClient.fetchWithSession(initial_Url, endpointUrl, Config.getUserAgent(), 5000, 5000);
                AppContext.TranslatorState.lastBootstrapTime = TimeUtils.now();
            }}

        String tokenMarker = Config.getText(Constants.UrlTemplates.SESSION_TOKEN_MARKER);
        String cookieMarker = Config.getText(Constants.UrlTemplates.SESSION_COOKIE_MARKER);
        String secretMarker = Config.getText(Constants.UrlTemplates.SESSION_SECRET_MARKER);

        // Each value is the text after its configured marker up to the next quote-comma.
        sessionToken = StringUtil.substringBetween(AppContext.TranslatorState.bootstrapPage, tokenMarker, "\",");
        sessionCookie = StringUtil.substringBetween(AppContext.TranslatorState.bootstrapPage, cookieMarker, "\",");
        sessionSecret = StringUtil.substringBetween(AppContext.TranslatorState.bootstrapPage, secretMarker, "\",");

        // Only the token decides success; cookie and secret are not checked.
        if(!sessionToken.equals("<fail>")){
            DialogUtil.appendLog("bman-ini-ok");
            AppContext.TranslatorState.bmanOk = true; }
        else {
            DialogUtil.appendLog("bman-ini-no");
            AppContext.TranslatorState.bmanOk = false; }

        if (AppContext.TranslatorState.bmanOk) {
            retryIndex = 0;
            okUntil = TimeUtils.now() + 15 * 60 * 1000;  // after success stop tries for 15 min
            }
        else {
            // Example: three failures in a row set waits of 8, 10 and 15 seconds, leaving
            // retryIndex at 3.
            nextRetry = TimeUtils.now() + retryDelays[retryIndex] * 1000;

            if (retryIndex + 1 < retryDelays.length) { retryIndex++; }  }
        }

    // ========================================================
    public static String buildRequestTemplate(String textTo, String destLang) {
        // Builds the per-chunk URL for translateFile: x1x token, x2x client id, x3x secret, x4x
        // cookie, x5x a request id.
        String sourceTx = Config.getText(Constants.UrlTemplates.BMAN_SESSION_TEMPLATE);
        sourceTx = sourceTx.replace("x1x", sessionToken);
        sourceTx = sourceTx.replace("x2x", clientId);
        sourceTx = sourceTx.replace("x3x", sessionSecret);
        sourceTx = sourceTx.replace("x4x", sessionCookie);
        sourceTx = sourceTx.replace("x5x", String.valueOf(generateRequestId()));
        return sourceTx;
        }

    // ========================================================
    // generate url for a text translation request
    public static String buildInitRequest() {
        // Uses the same template as buildRequestTemplate, but x2x gets the source-language
        // parameter name instead of the client id; translate uses this URL.
        String sourceTx = Config.getText(Constants.UrlTemplates.BMAN_SESSION_TEMPLATE);
        sourceTx = sourceTx.replace("x1x", sessionToken);
        sourceTx = sourceTx.replace("x2x", srcLangParam);
        sourceTx = sourceTx.replace("x3x", sessionSecret);
        sourceTx = sourceTx.replace("x4x", sessionCookie);
        sourceTx = sourceTx.replace("x5x", String.valueOf(generateRequestId()));
        return sourceTx;
        }

    } // end
