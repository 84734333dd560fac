/*
 * The base for the translation engines and the entry point that picks one of them. The static
 * translate chooses the engine from PlusSettings.translationProvider and a target language, and
 * checks that language against the engine's list. It then runs the engine's translate on the
 * global queue and hands the result or failure back to the callback on the UI thread. Subclasses
 * supply the language list and the request, built on the shared get helper.
 */
package org.telegram.messenger.translator;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.PlusSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public abstract class BaseTranslationEngine {

    /**
     * Called here only on the UI thread, and only the three-argument onSuccess, onError and
     * onUnsupported.
     */
    public interface TranslateCallBack {
        void onSuccess(String result);

        void onSuccess(String result, String fromLang, String toLang);

        void onError(Exception ex);

        void onUnsupported(String ex);
    }

    public abstract List<String> loadTargetLanguages();

    // answers "translation", "source language"; runs off the UI thread
    protected abstract String[] translate(String text, String toLang) throws Exception;

    // the body of a GET answered with 200
    protected static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 10 seconds; a stalled server ends in an IOException, which the caller
        // passes to onError.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status but 200 throws, with the code in the message.
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // Decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on any exception, so the connection is always released.
            connection.disconnect();
        }
    }

    public static void translate(String text, String toLanguage, TranslateCallBack callBack) {
        // Provider 0 is the Google web engine, 1 Yandex; any other value gives no engine and so
        // onUnsupported.
        BaseTranslationEngine engine = PlusSettings.translationProvider == 0 ? GoogleWebTranslationEngine.getInstance()
                : PlusSettings.translationProvider == 1 ? YandexTranslationEngine.getInstance() : null;
        // The argument first, then the configured language, then the device language, such as
        // "en".
        String toLang = toLanguage != null ? toLanguage : PlusSettings.translationLanguage != null ? PlusSettings.translationLanguage : Locale.getDefault().getLanguage();
        // An exact match is needed: device language "zh" is not in the Google list, which holds
        // only "zh-CN" and "zh-TW", so it gets onUnsupported.
        if (engine == null || !engine.loadTargetLanguages().contains(toLang)) {
            AndroidUtilities.runOnUIThread(() -> callBack.onUnsupported(toLang));
            return;
        }
        Utilities.globalQueue.postRunnable(() -> {
            try {
                String[] result = engine.translate(text, toLang);
                // result[1] is the detected source language and may be null.
                AndroidUtilities.runOnUIThread(() -> callBack.onSuccess(result[0], result[1], toLang));
            } catch (Exception e) {
                AndroidUtilities.runOnUIThread(() -> callBack.onError(e));
            }
        });
    }
}
