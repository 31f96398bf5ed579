/*
 * Plays, saves and shares spoken audio for a sentence in a language, choosing among a file cache,
 * two network translation sources and a text-to-speech engine. playAudio tries these sources in a
 * fixed order and stops at the first that yields a non-empty file or takes the text for speech.
 * Saving and sharing both go through prepareAudioFile, which either moves a downloaded file into
 * the transfers folder or starts synthesis into it. Synthesis finishes later, so the background
 * callers poll TtsEngineManager.saving before they touch the file. Blocking work runs on new
 * threads, and only the share chooser goes back to the UI thread.
 */
package app.util;

import com.jaldalia.mulang.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import s4.AppContext;
import s4.SourceType;
import t4.SourceRequest;

public abstract class AudioActions
{
    // ——👑 AV 👑—— AVAILABLEFOR
    public static boolean isAvailableFor(String s, String lang)
    {
        if (TranslationUtils.isSupportedLangAlt(lang))
        {
            return true;
        }
        if (TtsEngineManager.isLanguageAvailable2(lang))
        {
            return true;
        }
        return false;
    }
    // ——👑 AV 👑—— AVAILABLE
    public static boolean isAvailable(String lang)
    {
        if (TranslationUtils.isSupportedLangAlt(lang))
        {
            return true;
        }
        if (TtsEngineManager.isLanguageAvailable2(lang))
        {
            return true;
        }
        return false;
    }

    public static void playAudio(final String sentence, final String lang)
    {
        // Sources are tried in this order: cache, primary network, speech engine, alternate
        // network. Each branch returns once it has played something, so a later branch runs only
        // when the earlier ones produced nothing.
        String cacheKey = buildCacheKey(sentence, lang);

        if (FileCache.isCached(cacheKey))
        {
            String requestUrl = TranslationUtils.buildRequestUrl(sentence, lang);
            String deviceInfo = Config.getDeviceInfo();
            String fetchedPath = (String) FileCache.load(requestUrl, cacheKey, "load", "media", deviceInfo);

            // The cached entry is played only if its path names a non-empty file; a null path or
            // an empty file falls through to the network sources.
            if (fetchedPath != null)
            {
                File artifact = new File(fetchedPath);
                if (artifact.exists() && artifact.length() > 0)
                {
                    AudioPlayer.play(artifact.getAbsolutePath());
                    DialogUtil.appendLog("audio (cached)");
                    return;
                }
            }
        }

        if (TranslationUtils.isSupportedLang(lang))
        {
            File f = TranslationUtils.getTranslationFile(sentence, lang);
            if (f != null && f.exists() && f.length() > 0)
            {
                AudioPlayer.play(f.getAbsolutePath());
                DialogUtil.appendLog("audio (net)");
                return;
            }
        }

        if (TtsEngineManager.isLanguageAvailable2(lang))
        {
            // This branch returns as soon as the text is handed to the engine, without waiting for
            // the spoken result or checking it.
            TtsEngineManager.speak(sentence, new SourceRequest(SourceType.src_net, lang), null);
            DialogUtil.appendLog("audio (tts)");
            return;
        }

        if (TranslationUtils.isSupportedLangAlt(lang))
        {
            File f = TranslationUtils.getTranslationFile(sentence, lang);
            if (f != null && f.exists() && f.length() > 0)
            {
                AudioPlayer.play(f.getAbsolutePath());
                DialogUtil.appendLog("audio (net-low)");
            }
        }
    }

    public static void playAudioAsync(final String s, final String lang)
    {
        // Runs the whole source search on a new thread, because cache loads and network downloads
        // may block.
        new Thread(() -> loadAndPlay(s, lang)).start();
    }

    private static void loadAndPlay(String s, String l)
    {
        playAudio(s, l);
    }

    private static void saveAudioToUri(Activity a, String s, String l, Uri destination, boolean showResult)
    {
        String sdCardDestination = prepareAudioFile(a, s, l);
        // The file is read once a synthesis under way has finished; the engine's done or error
        // event clears TtsEngineManager.saving.
        while (TtsEngineManager.saving) ThreadUtil.sleep(100);
        String message = FileUtils.copyFile(sdCardDestination, destination) ? DrawableUtils.getStringById(R.string.gen__saved_to_folder) : " error , mp3 not saved to sd card. \n check internet connection or storage";
        if (showResult)
        {
            DialogUtil.showDialogAsync(a, message);
        }
    }

    public static String buildCacheKey(String sentence, String lang)
    {
        return "lang=" + lang + " text=" + sentence;
    }
    public static String buildFileName(String phrase, String lang)
    {
        // Example: the phrase "Where?" in "fr" becomes "Where q__[fr].mp3". Control characters are
        // removed first, then characters that would break a path are replaced, and only then is
        // the text cut to 25 characters.
        String clean = StringUtil.stripControlChars(phrase);
        String safe = clean.replace("?", " q").replace("/", " ").replace("\\", " ");
        String shortened = StringUtil.truncate(safe, 25);
        return shortened + "__[" + lang + "].mp3";
    }

    public static String prepareAudioFile(Activity a, String s, String l)
    {
        String cacheFolder = AppContext.Paths.root + "/transfers";

        // Both branches write into the transfers folder under the app root, resolved through the
        // "app_cache:" prefix.
        String resolvedPath = FileUtils.resolveDirectory("app_cache:", cacheFolder).toString();
        String fname;
        if (TranslationUtils.isSupportedLangAlt(l))
        {
            fname = buildFileName(s, l);
            File sdCardDestination = new File(resolvedPath + "/" + fname);
            File source = TranslationUtils.getTranslationFile(s, l);
            if (source.exists() && source.length() > 0)
            {
                // Renaming moves the downloaded translation file, so it is no longer at the path
                // that getTranslationFile gave.
                source.renameTo(sdCardDestination);
                return sdCardDestination.toString();
            }
        }
        if (TtsEngineManager.isLanguageAvailable2(l))
        {
            fname = buildFileName(s, l);
            String sdCardDestination = resolvedPath + "/" + fname;
            // Synthesis runs in the background, so the returned path may not hold a file yet;
            // callers wait for TtsEngineManager.saving to clear before they read it.
            TtsEngineManager.synthesizeAndSave(s, l, "com.google.android.tts", "", 1, 1, sdCardDestination, null);
            return sdCardDestination;
        }
        // When neither source applies, the empty path makes the file checks that follow fail.
        return "";
    }

    public static void saveAudio(Activity a, String s, String l, Uri destination, boolean showResult)
    {
        DialogUtil.showUnavailableToast(a);
        if (!isAvailable(l))
        {
            return;
        }
        // The copy waits in a polling loop, so it runs on its own thread instead of the caller's.
        new Thread(() -> saveAudioToUri(a, s, l, destination, showResult)).start();
    }

    public static void share(Activity activity, String s, String l)
    {
        DialogUtil.showUnavailableToast(activity);
        if (!isAvailable(l))
        {
            return;
        }
        new Thread(() -> shareOnUiThread(activity, s, l)).start();
    }
    /**
     * Runs on the worker thread started by share and switches to the UI thread only to open the
     * chooser.
     */
    private static void shareOnUiThread(Activity a, String s, String l)
    {
        String sdCardDestination = prepareAudioFile(a, s, l);
        while (TtsEngineManager.saving) ThreadUtil.sleep(100);
        // Without a file (no source applied, or synthesis failed) there is nothing to share.
        if (new File(sdCardDestination).exists())
            a.runOnUiThread(() -> shareAudio(s, sdCardDestination, a));
    }
    private static void shareAudio(String text, String filePath, Activity a)
    {
        String storeDocId = "";
        String storeID = "";
        String sharedMessage = text + "\n\n___________________________\n    Made with\n\n" + RateUtils.getStoreUrl(storeDocId, storeID) + "\n";
        File file = new File(filePath);
        String packageName = AppContext.context.getApplicationContext().getPackageName();
        // The authority must match a FileProvider declared as the package name plus ".provider",
        // or getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(AppContext.context, packageName + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The read and write grants let the app picked in the chooser open the file through the
        // content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(fileUri, "audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.putExtra(Intent.EXTRA_TEXT, sharedMessage);
        a.startActivity(Intent.createChooser(intent, LanguageUtils.getStringOrEmpty(R.string.gen__send)));
    }
}
