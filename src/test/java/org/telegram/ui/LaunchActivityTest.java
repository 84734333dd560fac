/*
 * Checks app start and back navigation through LaunchActivity. freshApp clears the cached
 * database, repository, controller and user-config instances by reflection before and after each
 * test, so each launch builds them anew. The first test writes favourite and hidden rows before
 * launch, then polls the main looper until the chats and hidden rows are loaded. The second test
 * checks that the action bar's button pops the top screen and that back on the last screen
 * finishes the activity.
 */
package org.telegram.ui;

import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.db.PlusRoomDatabase;
import org.telegram.db.entity.DialogEntity;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.PlusRepository;
import org.telegram.messenger.UserConfig;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    // The sandbox keeps static singletons from test to test: each test starts and leaves a fresh app
    @Before
    @After
    public void freshApp() throws Exception {
        for (Class<?> owner : new Class<?>[]{PlusRoomDatabase.class, PlusRepository.class, MessagesController.class, UserConfig.class}) {
            // The first two classes keep their instance in "INSTANCE" and the others in
            // "Instance". A renamed field makes getDeclaredField throw.
            Field field = owner.getDeclaredField(owner == PlusRoomDatabase.class || owner == PlusRepository.class ? "INSTANCE" : "Instance");
            field.setAccessible(true);
            // Per-account arrays have each slot set to null, while the array itself stays. A
            // single instance has its field set to null.
            if (field.get(null) instanceof Object[]) {
                Arrays.fill((Object[]) field.get(null), null);
            } else {
                field.set(null, null);
            }
        }
    }

    @Test
    public void startSignsInLoadsChatsAndSavedRowsAndShowsCategoriesFirst() throws Exception {
        // Rows saved earlier for the server stand-in's own user (id 1 in stubs/server-seed.json)
        Thread save = new Thread(() -> PlusRoomDatabase.getDatabase().dialogDao().insertDialogs(Arrays.asList(new DialogEntity(1, -10, true, false), new DialogEntity(1, 3, false, true))));
        // Runs on its own thread and is joined, so the rows are in the database before launch
        // reads them. The asserts show that the third argument marks a favourite and the fourth
        // marks a hidden chat.
        save.start();
        save.join();

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController messagesController = MessagesController.getInstance(0);
        // At most 1000 rounds of 20 ms, about 20 s. It stops once both the dialog list and the
        // hidden list are non-empty.
        for (int i = 0; i < 1000 && (messagesController.getAllDialogs().isEmpty() || messagesController.hiddenDialogs.isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, UserConfig.getInstance(0).getCurrentUser().id);
        assertEquals(1, activity.fragmentsStack.size());
        assertTrue(activity.fragmentsStack.get(0) instanceof CategoriesActivity);
        assertFalse(messagesController.getAllDialogs().isEmpty());
        assertEquals(Collections.singletonList(-10L), messagesController.favsDialogs);
        assertEquals(Collections.singletonList(3L), messagesController.hiddenDialogs);
    }

    @Test
    public void backClosesTheTopScreenAndTheAppWithTheLast() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CategoriesActivity first = (CategoriesActivity) activity.fragmentsStack.get(0);
        activity.presentFragment(new CategoriesActivity());
        ((ViewGroup) activity.fragmentsStack.get(1).getActionBar().getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Collections.singletonList(first), activity.fragmentsStack);
        assertTrue(first.getActionBar().isShown());
        assertFalse(activity.isFinishing());
        // With one screen left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
