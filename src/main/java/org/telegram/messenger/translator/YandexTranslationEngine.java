/*
 * A translation engine for a JSON API: it sends the text and target language, joins the returned
 * text pieces, and takes the source language from the "lang" pair. The URL is read from
 * "plusconfig" on every call, and getInstance gives one shared instance made on first use.
 */
package org.telegram.messenger.translator;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * The Yandex translation service's JSON API; its address is the "yandexTranslationUrl" value of "plusconfig".
 */
public class YandexTranslationEngine extends BaseTranslationEngine {

    private static final String DEFAULT_URL = "https://translate.yandex.net/api/v1/tr.json/translate";
    /**
     * Codes must match exactly, since BaseTranslationEngine.translate checks them with contains.
     */
    private static final List<String> targetLanguages = Arrays.asList(
            "be", "bg", "cs", "da", "de", "el", "en", "es", "fi", "fr", "hu", "it", "nl", "no", "pl", "pt", "ro", "ru", "sv", "tr", "uk");

    private static YandexTranslationEngine instance;

    /**
     * Synchronized, so two first calls at once still make one instance.
     */
    public static synchronized YandexTranslationEngine getInstance() {
        if (instance == null) {
            instance = new YandexTranslationEngine();
        }
        return instance;
    }

    @Override
    public List<String> loadTargetLanguages() {
        return targetLanguages;
    }

    @Override
    protected String[] translate(String text, String toLang) throws Exception {
        String url = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig", Activity.MODE_PRIVATE).getString("yandexTranslationUrl", DEFAULT_URL);
        // {"code":200,"lang":"from-to","text":["translated",...]}
        JSONObject answer = new JSONObject(get(url + "?text=" + URLEncoder.encode(text, "UTF-8") + "&lang=" + toLang));
        // A missing "text" array throws JSONException, which reaches the callback's onError.
        JSONArray texts = answer.getJSONArray("text");
        StringBuilder result = new StringBuilder();
        for (int a = 0; a < texts.length(); a++) {
            result.append(texts.getString(a));
        }
        String lang = answer.optString("lang", "");
        // "en-ru" gives "en"; a value with no dash, or a missing one, gives null.
        return new String[]{result.toString(), lang.contains("-") ? lang.substring(0, lang.indexOf('-')) : null};
    }
}
