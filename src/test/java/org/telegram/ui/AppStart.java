/*
 * Launches LaunchActivity under Robolectric with native graphics, so that drawing the window gives
 * real pixels. It points the translation settings at local servers, then drives the main looper
 * until the current account has chats. It prints the signed-in user, the chat count and every
 * visible text, and writes the rendered window as a PNG. The steps run in one fixed order: launch,
 * configure, wait, read and draw.
 */
package org.telegram.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.translator.TranslationServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: launches LaunchActivity with the stand-ins, waits for the sign-in and the chats,
 * prints the texts on the screen and saves it as app-start.png in the build directory.
 * Run: mvn -o -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Both translation addresses go into the "plusconfig" preferences right after setup, and
        // commit() writes them synchronously. Because of this, any later read in this run sees the
        // local servers.
        activity.getSharedPreferences("plusconfig", 0).edit().putString("translationUrl", TranslationServer.start())
                .putString("yandexTranslationUrl", TranslationServer.startYandex()).commit();
        int account = UserConfig.selectedAccount;
        // Polls at most 400 times with a 50 ms sleep, about 20 s in all, and runs queued
        // main-thread work each round. It stops as soon as any dialog is loaded. If none arrive,
        // the run still goes on and reports 0 chats.
        for (int i = 0; i < 400 && MessagesController.getInstance(account).getAllDialogs().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more pause and drain runs the work posted after the first dialogs arrived, so that
        // the window reflects them before it is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Signed in as " + UserObject.getUserName(UserConfig.getInstance(account).getCurrentUser())
                + ", " + MessagesController.getInstance(account).getAllDialogs().size() + " chats loaded. On screen:");
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size. With zero width or height, createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The build directory is where the build wrote the resources Robolectric reads.
        Properties config = new Properties();
        config.load(AppStart.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        // The PNG goes next to the file named by android_resource_apk in the test config resource.
        File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }

    /**
     * Walks the tree depth-first. A view that is not shown is skipped with its whole subtree, and
     * empty TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
