package org.telegram.messenger.translator;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.PlusSettings;

import java.util.List;
import java.util.Locale;

public abstract class BaseTranslationEngine {

    public interface TranslateCallBack {
        void onSuccess(String result);

        void onSuccess(String result, String fromLang, String toLang);

        void onError(Exception ex);

        void onUnsupported(String ex);
    }

    public abstract List<String> loadTargetLanguages();

    // answers "translation", "source language"; runs off the UI thread
    protected abstract String[] translate(String text, String toLang) throws Exception;

    public static void translate(String text, String toLanguage, TranslateCallBack callBack) {
        BaseTranslationEngine engine = PlusSettings.translationProvider == 0 ? GoogleWebTranslationEngine.getInstance() : null;
        String toLang = toLanguage != null ? toLanguage : PlusSettings.translationLanguage != null ? PlusSettings.translationLanguage : Locale.getDefault().getLanguage();
        if (engine == null || !engine.loadTargetLanguages().contains(toLang)) {
            AndroidUtilities.runOnUIThread(() -> callBack.onUnsupported(toLang));
            return;
        }
        Utilities.globalQueue.postRunnable(() -> {
            try {
                String[] result = engine.translate(text, toLang);
                AndroidUtilities.runOnUIThread(() -> callBack.onSuccess(result[0], result[1], toLang));
            } catch (Exception e) {
                AndroidUtilities.runOnUIThread(() -> callBack.onError(e));
            }
        });
    }
}
