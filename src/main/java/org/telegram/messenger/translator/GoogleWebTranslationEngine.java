/*
 * A translation engine that asks a web endpoint for a translation with automatic source detection
 * and joins the translated sentences. The endpoint is read from "plusconfig" on every call, so a
 * changed value applies to the next translation without a restart. getInstance gives one shared
 * instance made on first use.
 */
package org.telegram.messenger.translator;

import android.app.Activity;

import org.json.JSONArray;
import org.telegram.messenger.ApplicationLoader;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * The web translation service; its address is the "translationUrl" value of "plusconfig".
 */
public class GoogleWebTranslationEngine extends BaseTranslationEngine {

    private static final String DEFAULT_URL = "https://translate.googleapis.com/translate_a/single";
    /**
     * Codes must match exactly, since BaseTranslationEngine.translate checks them with contains.
     */
    private static final List<String> targetLanguages = Arrays.asList(
            "ar", "de", "en", "es", "fa", "fr", "it", "ja", "ko", "nl", "pl", "pt", "ru", "tr", "uk", "zh-CN", "zh-TW", "jw");

    private static GoogleWebTranslationEngine instance;

    /**
     * Synchronized, so two first calls at once still make one instance.
     */
    public static synchronized GoogleWebTranslationEngine getInstance() {
        if (instance == null) {
            instance = new GoogleWebTranslationEngine();
        }
        return instance;
    }

    @Override
    public List<String> loadTargetLanguages() {
        return targetLanguages;
    }

    @Override
    protected String[] translate(String text, String toLang) throws Exception {
        String url = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig", Activity.MODE_PRIVATE).getString("translationUrl", DEFAULT_URL);
        // [[["translated","original",...],...],null,"from"]
        JSONArray answer = new JSONArray(get(url + "?client=gtx&dt=t&sl=auto&tl=" + toLang + "&q=" + URLEncoder.encode(text, "UTF-8")));
        JSONArray sentences = answer.getJSONArray(0);
        StringBuilder result = new StringBuilder();
        // The first item of each sentence entry is its translation; the pieces are joined in order
        // with nothing between them.
        for (int a = 0; a < sentences.length(); a++) {
            result.append(sentences.getJSONArray(a).getString(0));
        }
        // A missing index 2 gives null as the source language.
        return new String[]{result.toString(), answer.optString(2, null)};
    }
}
