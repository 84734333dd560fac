/*
 * Drives CategoriesActivity through a real LaunchActivity. Before each test, the app starts, at
 * least three chats must load, and their ids are recorded, with the categories screen on top.
 * Tests act as a user would: they find views by their visible text, click the nearest clickable
 * ancestor, and fill the latest dialog's text field. They check the outcome in the Categories
 * store, in toasts, in the fragment stack, in preferences and in files. Most helpers end in
 * idle(), which runs a second of main-looper time, so the list and the dialogs have refreshed
 * before the next lookup. After each test, BETA is reset and every fragment is removed.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.PlusRepository;
import org.telegram.messenger.UserConfig;
import org.telegram.db.entity.DialogEntity;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.Categories;
import org.viento.colibri.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the categories screen, each run from LaunchActivity as the app joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

    private LaunchActivity activity;
    /**
     * The categories screen that menu helpers act on. present() and some tests replace it with a
     * newly pushed screen, so the helpers address the newest one.
     */
    private CategoriesActivity fragment;
    /**
     * Chat ids in the order getDialogsByType(0, 0) gave them at start. Tests name chats by index,
     * so seed("Work", 0, 1) files the first two.
     */
    private final ArrayList<Long> dids = new ArrayList<>();

    @Before
    public void start() {
        // The Theme flags are static, so they are set before launch. Every test starts from type 0
        // with tabs and the categories icon off, whatever an earlier test left.
        Theme.plusDialogType = 0;
        Theme.plusHideTabs = Theme.plusCategoriesHideTabs = Theme.plusShowCategoriesIcon = false;
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // At least three chats are needed because the tests use indexes 0 to 2.
        waitFor(() -> MessagesController.getInstance(0).getDialogsByType(0, 0).size() >= 3);
        for (TLRPC.Dialog dialog : MessagesController.getInstance(0).getDialogsByType(0, 0)) {
            dids.add(dialog.id);
        }
        // The cast holds only while launch shows the categories screen on top.
        fragment = (CategoriesActivity) top();
    }

    @After
    public void finish() {
        BuildVars.BETA = false;
        // Pops the top fragment until the stack is empty, so no screen carries over.
        while (!activity.fragmentsStack.isEmpty()) {
            activity.removeFragment(top());
        }
    }

    @Test
    public void listShowsEachCategoryWithItsChatCountOrTheEmptyView() {
        // With no categories, the screen shows the CacheEmpty text. Seeding Work with chats 0 and
        // 1 hides it, and the row shows the count "2".
        View empty = find(screen(), s(R.string.CacheEmpty));
        assertTrue(empty.isShown());
        seed("Work", 0, 1);
        assertFalse(empty.isShown());
        assertNotNull(find(row("Work"), "2"));
    }

    @Test
    public void addChecksTheNameAndStoresTheChatsPickedForANewCategory() {
        // An empty name gives NameTooShort, and a name already in use gives CategoryExistsError. A
        // new name opens the chat picker, and picking chat 1 stores just that id.
        addCategory("");
        assertEquals(s(R.string.NameTooShort), ShadowToast.getTextOfLatestToast());
        seed("Work", 0);
        addCategory("Work");
        assertEquals(s(R.string.CategoryExistsError), ShadowToast.getTextOfLatestToast());
        addCategory("New");
        pickAndSave(1);
        assertEquals(Arrays.asList(dids.get(1)), Categories.getArrayListFromCategory(0, "New"));
        // New and Work plus c2 to c19 make 2 + 18 = 20 categories. One more tap on the add item
        // then only toasts MaxNumberOfCategoriesReached, and the count stays 20.
        for (int i = 2; i < 20; i++) {
            Categories.addCategory(0, "c" + i);
        }
        fragment.getActionBar().createMenu().findViewWithTag(0).performClick();
        idle();
        assertEquals(s(R.string.MaxNumberOfCategoriesReached), ShadowToast.getTextOfLatestToast());
        assertEquals(20, Categories.getCategories(0).size());
    }

    @Test
    public void addArgumentsPutTheGivenChatsInTheNewCategory() {
        Bundle args = new Bundle();
        // With "add" set, a single "did" fills the named category with that chat, and "arrayIds"
        // fills it with all the listed chats.
        args.putBoolean("add", true);
        args.putLong("did", dids.get(0));
        present(args, "One");
        args.remove("did");
        args.putLongArray("arrayIds", new long[]{dids.get(1), dids.get(2)});
        present(args, "Two");
        assertEquals(Arrays.asList(dids.get(0)), Categories.getArrayListFromCategory(0, "One"));
        assertEquals(Arrays.asList(dids.get(1), dids.get(2)), Categories.getArrayListFromCategory(0, "Two"));
        // A later add from the menu on the same screen opens the chat picker. "Three" stays empty
        // until chats are picked there.
        addCategory("Three");
        assertTrue(top() instanceof DialogsActivity);
        assertTrue(Categories.getArrayListFromCategory(0, "Three").isEmpty());
    }

    @Test
    public void renameKeepsThePlaceAndTheChats() {
        seed("Work", 0);
        seed("Home", 1);
        options("Work", R.string.EditCategoryName);
        type("Job");
        // Key order from getCategories(0, true) is the display order. Job still comes before Home,
        // so the renamed category keeps its place.
        assertEquals(Arrays.asList("Job", "Home"), new ArrayList<>(Categories.getCategories(0, true).keySet()));
        assertEquals(Arrays.asList(dids.get(0)), Categories.getArrayListFromCategory(0, "Job"));
        assertNotNull(row("Job"));
    }

    @Test
    public void deleteAfterItsConfirmDialog() {
        seed("Work", 0);
        seed("Home", 1);
        options("Work", R.string.Delete);
        // The option alone removes nothing. The category goes only after the confirm dialog's
        // Delete button is pressed.
        click(dialog(), s(R.string.Delete));
        assertEquals(Arrays.asList("Home"), new ArrayList<>(Categories.getCategories(0, true).keySet()));
        assertNull(find(screen(), "Work"));
    }

    @Test
    public void dragSavesTheNewOrder() throws Exception {
        seed("A", 0);
        seed("B", 1);
        seed("C", 2);
        RecyclerView list = first(screen(), RecyclerView.class);
        // The drag callback is private in ItemTouchHelper, so reflection reads it. The helper is
        // taken as the list's first item decoration, since ItemTouchHelper attaches itself as one.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        // Moving row 0 onto row 2 and then ending the drag with clearView acts as a finished
        // gesture. The stored order C, B, A shows that the two rows swapped places.
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(2));
        callback.clearView(list, dragged);
        idle();
        assertEquals(Arrays.asList("C", "B", "A"), new ArrayList<>(Categories.getCategories(0, true).keySet()));
    }

    @Test
    public void editListRemovesUncheckedChatsAndDeletesAnEmptiedCategory() {
        seed("Work", 0, 1);
        options("Work", R.string.EditCategoryList);
        // Unticking the first box drops chat 0 and leaves chat 1. The second round unticks the
        // only chat left, and saving an empty list deletes the category.
        first(dialog(), CheckBoxCell.class).performClick();
        click(dialog(), s(R.string.Save));
        assertEquals(Arrays.asList(dids.get(1)), Categories.getArrayListFromCategory(0, "Work"));
        options("Work", R.string.EditCategoryList);
        first(dialog(), CheckBoxCell.class).performClick();
        click(dialog(), s(R.string.Save));
        assertFalse(Categories.getCategories(0, true).containsKey("Work"));
    }

    @Test
    public void tapShowsTheCategoryChatsAndSelectMultipleAddsMore() {
        seed("Work", 0);
        // A tap opens a DialogsActivity titled with the category, listing only its one chat.
        click(screen(), "Work");
        assertTrue(top() instanceof DialogsActivity);
        assertEquals("Work", first(top().getActionBar(), TextView.class).getText());
        assertEquals(1, first(screen(), RecyclerView.class).getAdapter().getItemCount());
        back();
        options("Work", R.string.SelectMultipleChats);
        pickAndSave(1);
        assertEquals(Arrays.asList(dids.get(0), dids.get(1)), Categories.getArrayListFromCategory(0, "Work"));
        click(screen(), "Work");
        int user = UserConfig.getInstance(0).clientUserId;
        // Marking chat 0 hidden in the repository, then clearing the mark, shrinks the open list
        // to 1 and restores it to 2. The list updates only later, so waitFor polls.
        PlusRepository.getInstance(0).insertOrUpdateHidden(new DialogEntity(user, dids.get(0), false, true));
        waitFor(() -> first(screen(), RecyclerView.class).getAdapter().getItemCount() == 1);
        PlusRepository.getInstance(0).insertOrUpdateHidden(new DialogEntity(user, dids.get(0), false, false));
        waitFor(() -> first(screen(), RecyclerView.class).getAdapter().getItemCount() == 2);
        back();
        // The archived Weather Bot (folder 1) is listed too
        Categories.addIdToCategory(0, "Work", 4L);
        idle();
        click(screen(), "Work");
        waitFor(() -> first(screen(), RecyclerView.class).getAdapter().getItemCount() == 3);
    }

    @Test
    public void exportWritesACatFileWithTheUserIdAndSharesIt() throws Exception {
        seed("Work", 0);
        // export() writes <name>.cat to the cache directory. The started intent carries the send
        // intent in EXTRA_INTENT, as a chooser does. Its stream URI uses the app's provider
        // authority.
        File file = export("work");
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("name=\"uid\""));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("org.viento.colibri.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void importRestoresAPickedCatFileOrTellsItFailed() throws Exception {
        seed("Work", 0);
        seed("Home", 1, 2);
        // A dot in the name must not stop the app's own export from being imported
        File file = export("my.backup");
        // A copy goes to the external storage root, where the document picker lists it.
        File picked = new File(Environment.getExternalStorageDirectory(), file.getName());
        AndroidUtilities.copyFile(file, picked);
        // The store is changed before the import, with Work removed and Other added. After the
        // import it holds exactly the exported Work and Home, in that order, so the import
        // replaces the store rather than merging into it.
        Categories.removeCategory(0, "Work");
        seed("Other", 0);
        importFile(picked.getName());
        assertEquals(s(R.string.restoreOkMsg), ShadowToast.getTextOfLatestToast());
        Map<String, String> restored = Categories.getCategories(0, true);
        assertEquals(Arrays.asList("Work", "Home"), new ArrayList<>(restored.keySet()));
        assertEquals(Arrays.asList(dids.get(1), dids.get(2)), Categories.getArrayListFromCategory(0, "Home"));
        // A file without categories gives restoreErrorMsg with its absolute path, and the stored
        // names stay as restored.
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.cat");
        Files.write(bad.toPath(), "no categories".getBytes());
        importFile("bad.cat");
        assertEquals(activity.getString(R.string.restoreErrorMsg, bad.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertEquals(restored.keySet(), Categories.getCategories(0, true).keySet());
    }

    @Test
    public void addShortcutPinsOneThatOpensTheCategory() {
        seed("Work", 0);
        options("Work", R.string.AddShortcut);
        // Exactly one pinned shortcut must exist. Launching a new LaunchActivity with its intent
        // must open the category's chat list directly.
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        LaunchActivity opened = Robolectric.buildActivity(LaunchActivity.class, pinned.get(0).getIntent()).setup().get();
        idle();
        BaseFragment shown = opened.fragmentsStack.get(opened.fragmentsStack.size() - 1);
        assertTrue(shown instanceof DialogsActivity);
        assertEquals("Work", first(shown.getActionBar(), TextView.class).getText());
    }

    @Test
    public void createFolderSavesALocalFilterOnceByName() {
        // Waits until the account's filter with id 3 is loaded, so the new folder is created after
        // the existing ones.
        waitFor(() -> MessagesController.getInstance(0).dialogFiltersById.get(3) != null);
        seed("Folder cat", 0, 1);
        options("Folder cat", R.string.CreateFolderFromCategory);
        click(dialog(), s(R.string.OK));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.FolderCreated, "Folder cat"), ShadowToast.getTextOfLatestToast());
        MessagesController.DialogFilter filter = named(MessagesController.getInstance(0).dialogFilters);
        assertTrue(filter.local);
        // Chat ids are narrowed to int, because alwaysShow is compared as a list of Integers.
        assertEquals(Arrays.asList((int) (long) dids.get(0), (int) (long) dids.get(1)), filter.alwaysShow);
        waitFor(() -> named(MessagesStorage.getInstance(0).loadDialogFilters()) != null);
        ArrayList<String> stored = new ArrayList<>();
        for (MessagesController.DialogFilter saved : MessagesStorage.getInstance(0).loadDialogFilters()) {
            stored.add(saved.id + " " + saved.name);
        }
        // Stored filters must include the earlier ids 2 and 3, and the new folder must be under
        // the next id, 4.
        assertTrue(stored.toString(), stored.containsAll(Arrays.asList("2 Outdoors", "3 Channels", "4 Folder cat")));
        options("Folder cat", R.string.CreateFolderFromCategory);
        // A second create for the same category name only toasts "Filter already exists".
        assertEquals("Filter already exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuTogglesCategoriesIconAndInBetaHideTabs() throws Exception {
        // The menu click at position 4 sets "showCategoriesIcon" in "plusconfig", and the item's
        // label flips to HideCategoriesIcon. Outside beta, the hide-tabs item is never created, so
        // its field is null.
        fragment.getActionBar().actionBarMenuOnItemClick.onItemClick(4);
        idle();
        assertTrue(ApplicationLoader.applicationContext.getSharedPreferences("plusconfig", Activity.MODE_PRIVATE).getBoolean("showCategoriesIcon", false));
        assertEquals(s(R.string.HideCategoriesIcon), ((TextView) field("showCategoriesIconItem")).getText());
        assertNull(field("hideTabsItem"));
        // Only a screen built after BETA is set has the hide-tabs item. Its click, at position 3,
        // sets "categoriesHideTabs". finish() resets BETA.
        BuildVars.BETA = true;
        activity.presentFragment(fragment = new CategoriesActivity());
        fragment.getActionBar().actionBarMenuOnItemClick.onItemClick(3);
        idle();
        assertTrue(ApplicationLoader.applicationContext.getSharedPreferences("plusconfig", Activity.MODE_PRIVATE).getBoolean("categoriesHideTabs", false));
        assertEquals(s(R.string.ShowTabsInCategories), ((TextView) field("hideTabsItem")).getText());
    }

    @Test
    public void leavingAfterADialogsScreenRestoresTheDialogListAndThemeFlags() {
        Theme.plusDialogType = 26;
        Theme.plusCategoriesHideTabs = true;
        activity.presentFragment(fragment = new CategoriesActivity());
        seed("Work", 0);
        int count = MessagesController.getInstance(0).getAllDialogs().size();
        // Done twice, so that a second open and return still switch the flags. Each opened
        // category list uses dialog type 0 with tabs hidden.
        for (int i = 0; i < 2; i++) {
            click(screen(), "Work");
            assertTrue(top() instanceof DialogsActivity);
            assertEquals(0, Theme.plusDialogType);
            assertTrue(Theme.plusHideTabs);
            back();
        }
        // A dialog is removed by hand. Leaving the categories screen must restore type 26, show
        // the tabs, and bring the list back to its earlier size.
        MessagesController.getInstance(0).getAllDialogs().remove(0);
        back();
        assertEquals(26, Theme.plusDialogType);
        assertFalse(Theme.plusHideTabs);
        assertEquals(count, MessagesController.getInstance(0).getAllDialogs().size());

        // An empty category opens the picker, and leaving puts back the type of before
        activity.presentFragment(fragment = new CategoriesActivity());
        seed("Later");
        click(screen(), "Later");
        assertTrue(top() instanceof DialogsActivity);
        back();
        back();
        assertEquals(26, Theme.plusDialogType);
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    /**
     * Writes straight to the Categories store for account 0, then idles so the screen lists the
     * result.
     */
    private void seed(String category, int... chats) {
        Categories.addCategory(0, category);
        for (int chat : chats) {
            Categories.addIdToCategory(0, category, dids.get(chat));
        }
        idle();
    }

    private void present(Bundle args, String name) {
        activity.presentFragment(fragment = new CategoriesActivity(args));
        idle();
        type(name);
    }

    private void addCategory(String name) {
        fragment.getActionBar().createMenu().findViewWithTag(0).performClick();
        type(name);
    }

    private void type(String name) {
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(name);
        click(dialog(), s(R.string.OK));
    }

    private void pickAndSave(int chat) {
        assertTrue(top() instanceof DialogsActivity);
        // Clicks the picker row that is on screen at that index, then the action bar item tagged 1
        // to save.
        first(screen(), RecyclerView.class).getChildAt(chat).performClick();
        top().getActionBar().createMenu().findViewWithTag(1).performClick();
        idle();
    }

    private File export(String name) {
        // The menu click at position 5 asks for a name. The file must then exist under that name
        // plus ".cat".
        fragment.getActionBar().actionBarMenuOnItemClick.onItemClick(5);
        type(name);
        File file = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), name + ".cat");
        assertTrue(file.exists());
        return file;
    }

    private void importFile(String name) {
        // The menu click at position 6 must open DocumentSelectActivity. There the file is picked
        // by its shown name and the prompt is confirmed.
        fragment.getActionBar().actionBarMenuOnItemClick.onItemClick(6);
        idle();
        assertTrue(top() instanceof DocumentSelectActivity);
        click(screen(), name);
        click(dialog(), s(R.string.OK));
    }

    private void options(String category, int item) {
        // Clicks every clickable ImageView in the row to open its options dialog, then picks the
        // item by its text.
        for (View view : views(row(category), ImageView.class)) {
            if (view.hasOnClickListeners()) {
                view.performClick();
            }
        }
        idle();
        click(dialog(), s(item));
    }

    /**
     * Returns the filter named "Folder cat", or null. A null lets waitFor keep polling.
     */
    private static MessagesController.DialogFilter named(List<MessagesController.DialogFilter> filters) {
        for (MessagesController.DialogFilter filter : filters) {
            if ("Folder cat".equals(filter.name)) {
                return filter;
            }
        }
        return null;
    }

    /**
     * Reads a private field of the current fragment.
     */
    private Object field(String name) throws Exception {
        Field field = CategoriesActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(fragment);
    }

    private BaseFragment top() {
        return activity.fragmentsStack.get(activity.fragmentsStack.size() - 1);
    }

    private String s(int res) {
        return activity.getString(res);
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private View dialog() {
        // Only the most recently shown dialog is searched.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private TextSettingsCell row(String category) {
        View text = find(screen(), category);
        // The matching text's parent is taken as the category row. Without a match the result is
        // null.
        return text == null ? null : (TextSettingsCell) text.getParent();
    }

    private static void click(View root, String text) {
        // The text must be present, because a null view would throw here. The loop climbs to the
        // first ancestor with a click listener, since a row label may have none itself.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /**
     * Searches every TextView, hidden ones too, for a whole-text match that ignores case, and
     * returns the first found in tree order.
     */
    private static View find(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (text.equalsIgnoreCase(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException when no view of that type exists.
     */
    private static <T> T first(View root, Class<T> type) {
        return views(root, type).get(0);
    }

    /**
     * Collects the root, if it matches, and then its descendants in pre-order.
     */
    private static <T> List<T> views(View root, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        if (type.isInstance(root)) {
            list.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                list.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return list;
    }

    private static void idle() {
        // idleFor moves the looper clock ahead one second, so posted tasks that are delayed within
        // that second also run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 1000 rounds of one second of looper time and 20 ms of real sleep each, about 20 s
        // of real time. The final assert fails the test if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
