/*
 * Fetches speech audio and translations from URLs built from configured templates, and turns the
 * JSON translation response into an EventData result. translate looks in the translation cache
 * first, fetches over HTTP unless offline, passes the body to parseTranslation, caches only
 * responses that yield a translation, and records the outcome in
 * AppContext.TranslatorState.lastOk. updateBackoff reads that flag with the static timing fields
 * to schedule the next check, then sets the flag back to true. Audio goes through FileCache, and
 * long text is split into chunks whose files are joined into one cache file.
 */
package app.util;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import s4.AppContext;
import s4.Constants;
import s4.ResultKeys;
import t4.EventData;
import t4.EventQueue;

/**
 * The class is abstract and every member is static; the timing fields below are shared across all
 * callers and are read and written in this class only by updateBackoff.
 */
public abstract class TranslationService {
    /**
     * Service for text-to-speech and translation operations.
     * Handles audio downloads and translation API calls with retry logic.
     */

    // ========== Constants ==========

    // Retry/backoff configuration (in seconds)
    public static final int[] RETRY_DELAYS = {8, 10, 15, 20, 30};

    // ========== State ==========

    public static int retryDelayIndex = 0;
    /**
     * Compared with TimeUtils.now(); set to now plus the current RETRY_DELAYS entry multiplied by
     * 1000.
     */
    public static long backoffUntil = 0;        // When to retry after failure
    public static long lastSuccessTime = 0;     // Earliest next check after a successful operation
    public static String lastErrorMessage = "";

    // ========== Public Methods ==========

    /**
     * Download audio for text, chunking if necessary for long texts.
     * Splits text at sentence boundaries and concatenates audio files.
     */
    public static File downloadMediaChunked(String itemText, String itemLang) {
        String chiFullStop = StringUtil.charFromCode(12290);  // Ideographic full stop
        String chiFullQue  = StringUtil.charFromCode(65311);  // Fullwidth question mark
        String chiFullExc  = StringUtil.charFromCode(65281);  // Fullwidth exclamation mark
        // StringUtil.chunk may cut the text after any one of these six characters.
        String separators = ".!;" + chiFullStop + chiFullQue + chiFullExc;

        int chunkSize = 200;
        int maxSize = 1000;

        // Truncate to manageable size before chunking
        String text = StringUtil.truncate(itemText, maxSize).replace("\n", "");

        // The limit is 199, the same length downloadMedia truncates to, so a single chunk passes
        // through downloadMedia unchanged apart from newline removal.
        List<String> chunkedList = StringUtil.chunk(text, separators, chunkSize - 1);
        int chunkedSize = chunkedList.size();

        // Single chunk - use simple download
        if (chunkedSize == 1) {
            return downloadMedia(itemText, itemLang);
        }

        // Multiple chunks - download each and concatenate
        File[] chunkedFiles = new File[chunkedSize];
        // Each chunk is cached under its own text and language key, so a chunk shared by two texts
        // is fetched once; the sleep spaces the requests apart.
        for (int i = 0; i <= chunkedSize - 1; i++) {
            String chunk = chunkedList.get(i);
            String cacheKey = AudioActions.buildCacheKey(chunk, itemLang);
            File chunkFile = FileCache.getFile(cacheKey);
            FileCache.load(buildMediaUrl(chunk, itemLang), cacheKey, "load|else|net", "media", Config.getDeviceInfo());
            chunkedFiles[i] = chunkFile;
            ThreadUtil.sleep(300);
        }

        // The joined file is keyed by the full itemText; any file already at that key is deleted
        // before the chunk files are concatenated into it.
        File cacheFile = FileCache.getFile(AudioActions.buildCacheKey(itemText, itemLang));
        cacheFile.delete();
        FileUtils.concatFiles(chunkedFiles, cacheFile);
        ThreadUtil.sleep(200);
        return cacheFile;
    }

    /**
     * Download audio for a single text chunk.
     */
    public static File downloadMedia(String itemText, String itemLang) {
        // Caps the text at 199 characters and drops newlines before building the key, so the
        // returned File is the cache location that later lookups with the same text and language
        // will find.
        itemText = StringUtil.truncate(itemText, 200 - 1).replace("\n", "");
        String cacheKey = AudioActions.buildCacheKey(itemText, itemLang);
        File cacheFile = FileCache.getFile(cacheKey);
        String url = buildMediaUrl(itemText, itemLang);
        String task = "net";
        String result = (String) FileCache.load(url, cacheKey, task, "media", Config.getDeviceInfo());
        return cacheFile;
    }

    /**
     * Parse a translation response.
     * Extracts translation, phonetics, suggestions, and dictionary data.
     */
    public static EventData parseTranslation(String sourceText, String fromLang, String toLang, String response, boolean parseDictionary) {
        // Every return path hands back at least this base map, so callers can always read
        // ResultKeys.transl.
        EventData result = TranslationUtils.createEmptyResult(sourceText, fromLang, toLang);

        // An empty source returns without touching lastOk, whereas an empty response, for example
        // when offline, counts as a failure.
        if (sourceText.isEmpty()) {
            return result;
        }

        if (response.length() == 0) {
            AppContext.TranslatorState.lastOk = false;
            return result;
        }

        // Stays an empty map if the JSON fails to parse; each later section has its own try, so a
        // missing or malformed part skips only that part.
        EventData rd = new EventData();

        try {
            rd = JsonUtils.toMap(new JSONObject(response));

            // Extract sentence translations
            int sentLen = rd.select("sentences").toList().size();
            StringBuilder transl = new StringBuilder();
            // Sentence pieces are joined in order, a piece that is exactly ". " becomes a line
            // break and empty pieces are dropped: "Hi. ", ". ", "Bye" gives "Hi. \nBye".
            for (int i = 0; i < sentLen; i++) {
                String str = rd.select("sentences", i, "trans").toText();
                if (str.equals(". ")) {
                    str = "\n";
                }
                if (!str.isEmpty()) {
                    transl.append(str);
                }
            }
            String translation = transl.toString();
            if (translation.isEmpty()) {
                AppContext.TranslatorState.lastOk = false;
                return result;
            }

            // success is only set once a non-empty translation exists; phonetics and suggestions
            // may still be empty strings.
            result.put(ResultKeys.success, true);
            String phonet = rd.select("sentences", 1, "translit").toText();
            String sugg = rd.select("spell", "spell_html_res").toText();
            result.put(ResultKeys.transl, translation);
            result.put(ResultKeys.phonet, phonet);
            result.put(ResultKeys.sugg, sugg);
        } catch (Exception e) {
            // sentence extraction failed
        }

        // Catches both an empty translation and a parse exception thrown before transl was stored;
        // lastOk is only ever cleared here, and translate is what sets it true.
        if (result.getString(ResultKeys.transl).isEmpty()) {
            AppContext.TranslatorState.lastOk = false;
            return result;
        }

        if (!parseDictionary) {
            return result;
        }

        // Extract dictionary data
        try {
            // Each part of speech becomes a map holding categ_typ, an empty word_src and a word_li
            // list of entries.
            int dictLen = rd.select("dict").toList().size();
            EventQueue tranEx = new EventQueue();
            for (int i = 0; i < dictLen; i++) {
                EventData dict = new EventData();
                String categ_typ = rd.select("dict", i, "pos").toText();
                int li_len = rd.select("dict", i, "terms").toList().size();
                dict.put(ResultKeys.categ_typ, categ_typ);
                dict.put(ResultKeys.word_src, "");
                EventQueue wordList = new EventQueue();
                for (int j = 0; j <= li_len - 1; j++) {
                    EventData ex = new EventData();
                    String word_src = rd.select("dict", i, "entry", j, "word").toText();
                    String word_prv = rd.select("dict", i, "entry", j, "previous_word").toText();
                    List<String> word_to_li = rd.select("dict", i, "entry", j, "reverse_translation").toList();
                    // previous_word and word are joined with a space, so an empty previous word
                    // gives " run" for "run".
                    ex.put(ResultKeys.word_from, word_prv + " " + word_src);
                    ex.put(ResultKeys.word_to_li, word_to_li);
                    wordList.add(ex);
                }
                dict.put(ResultKeys.word_li, wordList);
                tranEx.add(dict);
            }
            result.put(ResultKeys.tran_ex, tranEx);
        } catch (Exception e) {
            // dict extraction failed
        }

        // Extract synonyms
        EventData synMap = new EventData();
        // Built before the definitions section because each definition looks its synonyms up here
        // by definition_id; entries sharing an id append to the same list.
        try {
            int len = rd.select("synsets").toList().size();

            for (int i = 0; i <= len - 1; i++) {
                int entryLen = rd.select("synsets", i, "entry").toList().size();
                for (int j = 0; j <= entryLen - 1; j++) {
                    Object defId = rd.select("synsets", i, "entry", j, "definition_id").toText();

                    // getOrDefault plus put makes sure the id has a list in the map even when the
                    // synonym array turns out empty.
                    Collection col = (Collection) synMap.getOrDefault(defId, new EventQueue());
                    synMap.put(defId, col);

                    EventQueue synonyms = rd.select("synsets", i, "entry", j, "synonym").toArray();
                    int synLen = synonyms.size();

                    for (int k = 0; k < synLen; k++) {
                        col.add((String) synonyms.get(k));
                    }
                }
            }
        } catch (Exception e) {
            // synonym extraction failed
        }

        // Extract definitions
        try {
            int defSetsLen = rd.select("definitions").toList().size();
            Collection definSetsLi = new EventQueue();
            for (int i = 0; i < defSetsLen; i++) {
                EventData defSet = new EventData();
                String categ_typ = rd.select("definitions", i, "pos").toText();
                int li_len = rd.select("definitions", i, "entry").toList().size();
                defSet.put(ResultKeys.categ_typ, categ_typ);
                defSet.put(ResultKeys.word_src, "");
                Collection defiLi = new EventQueue();
                for (int j = 0; j <= li_len - 1; j++) {
                    EventData definition = new EventData();
                    String glossStr = rd.select("definitions", i, "entry", j, "gloss").toText();
                    String examStr = rd.select("definitions", i, "entry", j, "example").toText();
                    String defiId = rd.select("definitions", i, "entry", j, "definition_id").toText();
                    definition.put(ResultKeys.defin_str, glossStr);
                    definition.put(ResultKeys.examp_str, examStr);

                    // A definition without synonyms gets a fresh empty list, so synon_li is never
                    // null.
                    Collection synLi = (Collection) synMap.get(defiId);
                    if (synLi == null) {
                        synLi = new EventQueue();
                    }
                    definition.put(ResultKeys.synon_li, synLi);

                    defiLi.add(definition);
                }
                defSet.put(ResultKeys.defin_li, defiLi);
                definSetsLi.add(defSet);
            }
            result.put(ResultKeys.defini, definSetsLi);
        } catch (Exception e) {
            // definition extraction failed
        }

        // Extract examples
        try {
            // Examples sit one level deeper, under examples then example, and only their text
            // fields are kept.
            int exampsLen = rd.select("examples", "example").toList().size();
            Collection examLi = new EventQueue();
            for (int i = 0; i < exampsLen; i++) {
                examLi.add(rd.select("examples", "example", i, "text").toText());
            }
            result.put(ResultKeys.exampl, examLi);
        } catch (Exception e) {
            // example extraction failed
        }

        return result;
    }

    /**
     * Translate text from one language to another.
     * First checks cache, then makes API call if needed.
     */
    public static EventData translate(String text, String fromLangCode, String toLangCode) {
        final int MAX_CHAR = 3950;

        // The trimmed and truncated query is both the text sent and part of the cache key, so the
        // same text with other surrounding whitespace hits the same entry.
        String query = text.trim();
        query = StringUtil.truncateWithSuffix(query, MAX_CHAR, "");

        EventData result;
        String source = "tapp";
        String response = TranslationUtils.getCachedTranslation(source, fromLangCode, toLangCode, query);

        if (response.isEmpty()) {
            String url = buildTranslateUrl(query, fromLangCode, toLangCode);
            // Replaces every '+' in the whole URL, template included, with %20.
            url = url.replaceAll("\\+", "%20");

            // When offline the response stays empty, so parseTranslation marks a failure and
            // nothing is cached.
            if (!AppContext.DebugFlags.offline) {
                HttpClient.init();
                response = HttpClient.get(url, "", Config.getDeviceInfo(), 10000, 10000);
            }

            result = parseTranslation(query, fromLangCode, toLangCode, response, true);

            if (!result.getString(ResultKeys.transl).isEmpty()) {
                AppContext.TranslatorState.lastOk = true;
                // Only responses that produced a translation are cached, so a failed fetch is
                // retried on the next call.
                TranslationUtils.cacheTranslation(source, fromLangCode, toLangCode, query, response);
                DialogUtil.appendLog("tapp-tra-ok");
            } else {
                AppContext.TranslatorState.lastOk = false;
                DialogUtil.appendLog("tapp-tra-no");
            }
        } else {
            // A cached response is parsed again each time; lastOk is left as it is unless parsing
            // fails.
            result = parseTranslation(query, fromLangCode, toLangCode, response, true);
            DialogUtil.appendLog("tapp-tra-ok (cached)");
        }

        return result;
    }

    /**
     * Update translator backoff state based on last success/failure.
     * Call this periodically to manage retry timing.
     */
    public static void updateBackoff() {
        // Don't update if currently in backoff period
        if (TimeUtils.now() < backoffUntil) {
            // During a backoff window nothing changes, even after a success.
            return;
        }
        // Don't update if recent successful operation AND no failure
        if (TimeUtils.now() < lastSuccessTime && AppContext.TranslatorState.lastOk) {
            // Skipped only while a success is recent; a recorded failure goes straight on to
            // schedule a backoff.
            return;
        }

        // Calculate next backoff period
        if (AppContext.TranslatorState.lastOk) {
            // Success - reset backoff, next check in 15 minutes
            retryDelayIndex = 0;
            // 15 * 60 * 1000 = 900000 is added to now, so at 1000 ms per second the next success
            // check waits 15 minutes.
            lastSuccessTime = TimeUtils.now() + 15 * 60 * 1000L;
        } else {
            // Failure - increase backoff
            backoffUntil = TimeUtils.now() + (RETRY_DELAYS[retryDelayIndex] * 1000);
            // Successive failures wait 8, 10, 15, 20, 30, then 30 seconds again, as the index
            // stops at the last entry.
            if (retryDelayIndex + 1 < RETRY_DELAYS.length) {
                retryDelayIndex++;
            }
        }
        TimeUtils.now();
        DialogUtil.appendLog("tapp-ini");
        // Resetting the flag means the next call, unless a new failure is reported first, takes
        // the success branch and clears the backoff.
        AppContext.TranslatorState.lastOk = true;
    }

    // ========== URL Builders ==========

    public static String buildMediaUrl(String text, String lang) {
        // The template holds x1x for the encoded text, x2x for the language and x3x for a length.
        String url = Config.getText(Constants.media);
        text = StringUtil.urlEncode(text).replaceAll("\\+", "%20");
        url = url.replace("x1x", text);
        url = url.replace("x2x", lang);
        // The length is taken after encoding, so a character written as %20 counts as three.
        url = url.replace("x3x", Integer.toString(text.length()));
        return url;
    }

    public static String buildTranslateUrl(String text, String src, String tgt) {
        String url = Config.getText(Constants.translate);
        // The text is URL-encoded, then JSON-escaped, and substituted last, so placeholder-like
        // sequences inside it are not replaced again.
        text = StringUtil.escapeJson(StringUtil.urlEncode(text));
        url = url.replace("x1x", src);
        url = url.replace("x2x", tgt);
        url = url.replace("x3x", text);
        return url;
    }
}
