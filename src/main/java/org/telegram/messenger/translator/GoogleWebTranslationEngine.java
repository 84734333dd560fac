package org.telegram.messenger.translator;

import android.app.Activity;

import org.json.JSONArray;
import org.telegram.messenger.ApplicationLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * The web translation service; its address is the "translationUrl" value of "plusconfig".
 */
public class GoogleWebTranslationEngine extends BaseTranslationEngine {

    private static final String DEFAULT_URL = "https://translate.googleapis.com/translate_a/single";
    private static final List<String> targetLanguages = Arrays.asList(
            "ar", "de", "en", "es", "fa", "fr", "it", "ja", "ko", "nl", "pl", "pt", "ru", "tr", "uk", "zh-CN", "zh-TW", "jw");

    private static GoogleWebTranslationEngine instance;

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
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?client=gtx&dt=t&sl=auto&tl=" + toLang + "&q=" + URLEncoder.encode(text, "UTF-8")).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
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
            // [[["translated","original",...],...],null,"from"]
            JSONArray answer = new JSONArray(out.toString("UTF-8"));
            JSONArray sentences = answer.getJSONArray(0);
            StringBuilder result = new StringBuilder();
            for (int a = 0; a < sentences.length(); a++) {
                result.append(sentences.getJSONArray(a).getString(0));
            }
            return new String[]{result.toString(), answer.optString(2, null)};
        } finally {
            connection.disconnect();
        }
    }
}
