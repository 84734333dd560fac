/*
 * Shows the account's chat categories, a name-to-value map kept by Categories, and lets the user
 * add, rename, delete, reorder, export and import them, and turn one into a chat folder.
 * onFragmentCreate registers for categoriesUpdated, loads categories and takes a backup of the
 * full dialog list. didReceivedNotification replaces the shared categories map, and ListAdapter
 * picks up each change through its data observer. Opening DialogsActivity from here changes
 * Theme.plusHideTabs and Theme.plusDialogType and sets needReloadDialogs; on destroy,
 * checkIfNeedReloadDialogs refills the dialog list from the backup if it shrank and puts the saved
 * values back. Rows are reordered by drag: SimpleItemTouchHelperCallback moves them live and has
 * the adapter save the order once the row is released.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.PlusUtils;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.ArchivedStickerSetCell;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.Cells.LoadingCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.Categories;
import org.telegram.ui.Components.CheckBoxSquare;
import org.telegram.ui.Components.EmptyTextProgressView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.viento.colibri.R;

/**
 * Registered as a NotificationCenter delegate from onFragmentCreate until onFragmentDestroy, and
 * only for categoriesUpdated.
 */
public class CategoriesActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Category count taken when the add or rename dialog opens; didReceivedNotification compares
     * the new count with it to decide whether rows must be rebound.
     */
    private int previousCatSize;
    /**
     * Set from the "add" argument; when true, onFragmentCreate schedules the add dialog, and
     * showAddCategory clears it so the dialog opens by itself only once.
     */
    private boolean showAddCategory;
    /**
     * Set each time DialogsActivity is opened from here; only then does checkIfNeedReloadDialogs
     * restore the dialog list and the theme globals.
     */
    private boolean needReloadDialogs;
    /**
     * Single chat id from the "did" argument, to be put into the next new category; 0 means none,
     * and it is reset to 0 once used.
     */
    private long addDialogId;
    /**
     * Chat ids from the "arrayIds" argument; filled only when "did" is 0 and the array has more
     * than one entry, and set to null once added to a category.
     */
    private ArrayList<Long> arrayIds;
    /**
     * Copy of Theme.plusDialogType taken when this object is built; loadDialogs may set the global
     * to 0, and checkIfNeedReloadDialogs writes this copy back.
     */
    private int dialogType = Theme.plusDialogType;
    /**
     * Snapshot of every dialog at creation, used to refill the controller's list if it holds fewer
     * entries when this screen is destroyed.
     */
    private ArrayList<TLRPC.Dialog> dialogsBackup;
    /**
     * Category name to stored value, in insertion order, which is also the row order; it is
     * replaced as a whole by notifications and by swapElements, never edited in place here.
     */
    private Map<String, String> categories = new LinkedHashMap<>();
    private EmptyTextProgressView emptyView;
    private RecyclerListView listView;
    private ListAdapter listAdapter;
    private ActionBarMenuItem headerItem;
    private TextView hideTabsItem;
    private TextView showCategoriesIconItem;
    /**
     * Copy of Theme.plusHideTabs taken at construction; reapplied when an empty category opens the
     * chat picker and when this screen is destroyed.
     */
    private boolean hideTabs = Theme.plusHideTabs;
    /**
     * Never changed in this class, so createView always installs drag-to-reorder and row options
     * open from each row's icon instead of a long press.
     */
    private boolean disableLongClick = true;
    /**
     * Folder id passed to loadDialogs in showCategoryList when a chat name can't be resolved;
     * nothing in this class changes it from -1.
     */
    private int folderId = -1;

    public CategoriesActivity() {
        super();
    }

    public CategoriesActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.categoriesUpdated);
        if (arguments != null) {
            showAddCategory = getArguments().getBoolean("add", false);
            if(showAddCategory) {
                addDialogId = getArguments().getLong("did", 0);
                if (addDialogId == 0) {
                    arrayIds = new ArrayList<>();
                    long[] array = getArguments().getLongArray("arrayIds");
                    // A one-element array is skipped, so arrayIds stays empty and showAddCategory
                    // falls back to creating an empty category and opening the chat picker.
                    if (array != null && array.length > 1) {
                        for (long value : array) {
                            arrayIds.add(value);
                        }
                    }
                }
            }
        }
        // The categories map is assigned only in didReceivedNotification and swapElements, so
        // until a categoriesUpdated arrives the list has no rows and the empty view shows.
        Categories.getInstance(currentAccount).loadCategories();
        dialogsBackup = new ArrayList<>();
        // Copied into a new list, so later changes to the controller's list don't change the
        // backup's contents or size.
        dialogsBackup.addAll(MessagesController.getInstance(currentAccount).getAllDialogs());
        if(showAddCategory) {
            AndroidUtilities.runOnUIThread(() -> showAddCategory(null), 500);
        }
        return true;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.categoriesUpdated) {
            int flag = (int) args[0];
            if (flag == 0 || flag == 1 || flag == 2) {
                // The map is replaced by Categories' current one; after notifyDataSetChanged the
                // adapter's observer copies its keys and values into keys, mKeys and mValues.
                categories = Categories.getCategories(currentAccount);
                if (previousCatSize != categories.size() || flag == 1) {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.categoriesUpdated);
        checkIfNeedReloadDialogs();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog list is refilled only when it has fewer entries than the backup, for example 80
     * against 120; otherwise it is kept. Either way it is then resorted and dialogsNeedReload is
     * posted, so other screens redraw from the restored list.
     */
    private void checkIfNeedReloadDialogs() {
        if (needReloadDialogs) {
            int size = dialogsBackup.size();
            if (MessagesController.getInstance(currentAccount).getAllDialogs().size() < size) {
                MessagesController.getInstance(currentAccount).getAllDialogs().clear();
                MessagesController.getInstance(currentAccount).getAllDialogs().addAll(dialogsBackup);
            }
            MessagesController.getInstance(currentAccount).sortDialogs(null);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload, true);
            // loadDialogs and the pick-chats option change this global, so it is reset before
            // leaving.
            Theme.plusHideTabs = hideTabs;
            // dialogType is the type when this screen was built, as hideTabs is.
            Theme.plusDialogType = dialogType;
        }
    }

    /**
     * hideTabsItem exists only in beta builds, so elsewhere this returns at once. The label is set
     * about 800 ms later through two nested UI-thread posts, 500 then 300 ms, and names the action
     * the next tap takes: Show while tabs are hidden, Hide otherwise.
     */
    private void updateHideTabsMenuOption() {
        if (hideTabsItem == null) return;
        AndroidUtilities.runOnUIThread(() -> {
            AndroidUtilities.runOnUIThread(() -> {
                hideTabsItem.setText(LocaleController.getString(Theme.plusCategoriesHideTabs ? "ShowTabsInCategories" : "HideTabsInCategories", Theme.plusCategoriesHideTabs ? R.string.ShowTabsInCategories : R.string.HideTabsInCategories));
            }, 300);
        }, 500);
    }

    /**
     * Same two-step delay as the hide-tabs item; the label offers Hide while the icon is shown and
     * Show while it is hidden.
     */
    private void updateShowCategoriesMenuOption() {
        if (showCategoriesIconItem == null) return;
        AndroidUtilities.runOnUIThread(() -> {
            AndroidUtilities.runOnUIThread(() -> {
                showCategoriesIconItem.setText(LocaleController.getString(Theme.plusShowCategoriesIcon ? "HideCategoriesIcon" : "ShowCategoriesIcon", Theme.plusShowCategoriesIcon ? R.string.HideCategoriesIcon : R.string.ShowCategoriesIcon));
            }, 300);
        }, 500);
    }

    /**
     * Opens the file picker with only .cat files; the first selected path goes to restoreFile, and
     * the photo and nested-picker callbacks do nothing.
     */
    private void importFile() {
        DocumentSelectActivity fragment = new DocumentSelectActivity(false);
        fragment.fileFilter = ".cat";
        fragment.arrayFilter = new String[]{".cat"};
        fragment.setDelegate(new DocumentSelectActivity.DocumentSelectActivityDelegate() {
            @Override
            public void didSelectFiles(DocumentSelectActivity activity, ArrayList<String> files, String caption, boolean notify, int scheduleDate) {
                // When several files are picked, only the first is restored.
                restoreFile(files.get(0));
            }

            @Override
            public void didSelectPhotos(ArrayList<SendMessagesHelper.SendingMediaInfo> photos, boolean notify, int scheduleDate) {

            }

            @Override
            public void startDocumentSelectActivity() {

            }
        });
        presentFragment(fragment);
    }

    /**
     * A missing file ends with a toast and no dialog; an existing one is imported only after the
     * user confirms a dialog showing its name.
     */
    private void restoreFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setTitle(LocaleController.getString("ImportCategories", R.string.ImportCategories));
            String name = file.getName();
            builder.setMessage(file.getName());
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialogInterface, i) -> {
                AndroidUtilities.runOnUIThread(() -> {

                    // The extension is the last dot-separated part of the name: "a.b.cat" gives "cat".
                    String format = name.substring(name.lastIndexOf('.') + 1);
                    // With no dot in the name, lastIndexOf gives -1, so the whole name is checked:
                    // a file named "mycat" passes because it contains "cat", while "notes.txt"
                    // stops here silently.
                    if (format != null && !format.contains("cat")) {
                        return;
                    }

                    // The copy is named "categories" for account 0 and, for example, "categories2"
                    // for account 2, so each account's categories stay apart.
                    File sharedPrefFile = Utilities.savePrefFromSD(path, "categories" + (currentAccount > 0 ? currentAccount : ""));

                    if (sharedPrefFile != null && sharedPrefFile.exists()) {
                        // Only the result of Categories.retrieveFile picks the toast, and the
                        // error toast includes the chosen path; a failed copy gives the same error
                        // toast.
                        boolean success = Categories.retrieveFile(currentAccount, sharedPrefFile.getAbsolutePath());
                        if (success) {
                            Toast.makeText(getParentActivity(), getParentActivity().getString(R.string.restoreOkMsg), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getParentActivity(), getParentActivity().getString(R.string.restoreErrorMsg, path), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getParentActivity(), getParentActivity().getString(R.string.restoreErrorMsg, path), Toast.LENGTH_LONG).show();
                    }

                });
            });
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        } else {
            // Only a missing file is reported before confirmation; the extension is checked after
            // OK is pressed.
            Toast.makeText(getParentActivity(), "File not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for an export name, at most 32 characters, prefilled with "categories" plus the account
     * number when it isn't 0. It then writes the categories to a .cat file in the media cache and
     * offers it through the share chooser.
     */
    private void exportCategories() {
        LayoutInflater li = LayoutInflater.from(getParentActivity());

        View promptsView = li.inflate(R.layout.editbox_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParentActivity());

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        userInput.setHint(LocaleController.getString("EnterName", R.string.EnterName));
        String fileName = "categories";
        if (currentAccount != 0) fileName += currentAccount;
        userInput.setText(fileName);
        userInput.setSelection(fileName.length());

        userInput.setTextColor(Theme.usePlusTheme ? Theme.dialogTextColor : Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        AndroidUtilities.setCursorColor(userInput, Theme.usePlusTheme ? Theme.dialogTextColor : Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        userInput.setHintTextColor(Theme.usePlusTheme ? Theme.prefSummaryColor : Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        userInput.setBackgroundDrawable(Theme.createEditTextDrawable(getParentActivity(), false));
        if (Theme.usePlusTheme) {
            userInput.getBackground().setColorFilter(Theme.dialogBGColor, PorterDuff.Mode.SRC_IN);
        }

        alertDialogBuilder.setTitle(LocaleController.getString("EditCategoryName", R.string.EditCategoryName));
        String finalFileName = fileName;
        alertDialogBuilder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, id) -> {
            String text = userInput.getText().toString();
            // An empty name is refused with a toast and nothing is exported.
            if (text.length() < 1) {
                Toast.makeText(getParentActivity(), LocaleController.getString("NameTooShort", R.string.NameTooShort), Toast.LENGTH_SHORT).show();
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                // The shared_prefs path is built from the files directory by replacing "files";
                // this file uses the default name, and the typed text only names the .cat copy.
                File sourceFile = new File(ApplicationLoader.getFilesDirFixed().getAbsolutePath().replace("files", "shared_prefs") + "/" + finalFileName + ".xml");
                // The account's live category preferences, which the uid or id key is written into
                // just before the export.
                SharedPreferences settings = Categories.getInstance(currentAccount).getCurrentPreferences();
                // The current user id goes under "uid" when no uid int is stored, otherwise under
                // "id". The same key is removed after the export, so only the exported copy keeps it.
                int uid = settings.getInt("uid", -1);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong(uid == -1 ? "uid" : "id", UserConfig.getInstance(currentAccount).getCurrentUser().id).apply();

                if (sourceFile.exists()) {

                    // Named after the typed text, for example "work.cat", in the media cache
                    // directory.
                    File destFile = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), text + ".cat");
                    if(Categories.savePreferencesToFile(currentAccount, destFile)) {
                        try {

                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/*");
                            // From API 24 a file Uri can't be handed to other apps, so a
                            // FileProvider content Uri with a read grant is used, with a file Uri
                            // as the fallback if the provider throws.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                try {
                                    i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getParentActivity(), "org.viento.colibri.provider", destFile));
                                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } catch (Exception e) {
                                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destFile));
                                }

                            } else {
                                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destFile));
                            }

                            startActivityForResult(Intent.createChooser(i, LocaleController.getString("ExportCategories", R.string.ExportCategories)), 500);

                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                    }
                } else {
                    // Reached when no preference file exists under the default name; nothing is
                    // written or shared.
                    PlusUtils.showToast(getParentActivity(), "Error getting file\n".concat(sourceFile.getAbsoluteFile().toString()));
                }
                // Runs on both paths, so the extra id key is taken out of the live preferences
                // after every export attempt.
                editor.remove(uid != -1 ? "id" : "uid").apply();
            });
        });

        alertDialogBuilder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);

        showDialog(alertDialogBuilder.create());
    }


    /**
     * Builds the action bar with an add button and an overflow menu, then a full-screen list over
     * an empty-state view; menu ids are matched in onItemClick, and rows take taps through the
     * item click listener.
     */
    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        if(Theme.usePlusTheme) {
            actionBar.setBackgroundColor(Theme.prefActionbarColor);
            actionBar.setTitleColor(Theme.prefActionbarTitleColor);
            Drawable back = getParentActivity().getResources().getDrawable(R.drawable.ic_ab_back);
            back.setColorFilter(Theme.prefActionbarIconsColor, PorterDuff.Mode.MULTIPLY);
            actionBar.setBackButtonDrawable(back);
            actionBar.setItemsColor(Theme.prefActionbarIconsColor, false);
        }
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Categories", R.string.Categories));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button; 0 is the add button.
                if (id == -1) {
                    finishFragment();
                } else if (id == 0) {
                    showAddCategory(null);
                } else if (id == 3) {
                    // The toggled setting is saved to plusconfig and broadcast with flag 3, which
                    // this screen's didReceivedNotification ignores, so only other listeners react
                    // to it.
                    Theme.plusCategoriesHideTabs = !Theme.plusCategoriesHideTabs;
                    ApplicationLoader.applicationContext.getSharedPreferences("plusconfig", Activity.MODE_PRIVATE).edit().putBoolean("categoriesHideTabs", Theme.plusCategoriesHideTabs).apply();
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.categoriesUpdated, 3);
                    updateHideTabsMenuOption();
                }else if (id == 4) {
                    Theme.plusShowCategoriesIcon = !Theme.plusShowCategoriesIcon;
                    ApplicationLoader.applicationContext.getSharedPreferences("plusconfig", Activity.MODE_PRIVATE).edit().putBoolean("showCategoriesIcon", Theme.plusShowCategoriesIcon).apply();
                    updateShowCategoriesMenuOption();
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.categoriesUpdated, 3);
                }else if (id == 5) {
                    exportCategories();
                }else if (id == 6) {
                    importFile();
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        if(Theme.usePlusTheme) {
            Drawable drawable = getParentActivity().getResources().getDrawable(R.drawable.add);
            drawable.setColorFilter(Theme.prefActionbarIconsColor, PorterDuff.Mode.MULTIPLY);
            menu.addItem(0, drawable);
        } else
            menu.addItem(0, R.drawable.add);

        headerItem = menu.addItem(2, R.drawable.ic_ab_other);
        // Without braces the if covers only the next line: the hide-tabs item exists only in beta
        // builds, and elsewhere hideTabsItem stays null.
        if(BuildVars.BETA)
            hideTabsItem = headerItem.addSubItem(3, LocaleController.getString("HideTabsInCategories", R.string.HideTabsInCategories));
        updateHideTabsMenuOption();
        showCategoriesIconItem = headerItem.addSubItem(4, LocaleController.getString("ShowCategoriesIcon", R.string.ShowCategoriesIcon));
        updateShowCategoriesMenuOption();
        headerItem.addSubItem(5, LocaleController.getString("ExportCategories", R.string.ExportCategories));
        headerItem.addSubItem(6, LocaleController.getString("ImportCategories", R.string.ImportCategories));

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.usePlusTheme ? Theme.prefBGColor : Theme.getColor(Theme.key_windowBackgroundGray));

        emptyView = new EmptyTextProgressView(context);
        emptyView.setText(LocaleController.getString("CacheEmpty", R.string.CacheEmpty));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView.showTextView();

        listView = new RecyclerListView(context);
        listView.setFocusable(true);
        // The empty view shows whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listAdapter = new ListAdapter(context);
        // ItemTouchHelper starts a drag on long press. So while dragging is enabled, the
        // long-click options below are not installed, and options open from the icon on each row.
        if(disableLongClick) {
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(listAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(listView);
        }
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView.setAdapter(listAdapter);

        // A tap opens the tapped category through loadDialogs, which picks multi-select mode when
        // the category is empty.
        listView.setOnItemClickListener((view, position) -> {
            loadDialogs(listAdapter.getKey(position));
        });

        // Without braces the if covers only this call; while disableLongClick is true no
        // long-press handler is set and the drag helper owns the long press.
        if(!disableLongClick)
        listView.setOnItemLongClickListener((view, position) -> {
            String key = listAdapter.getKey(position);
            showCategoriesOptions(key, position);
            return true;
        });

        // Added last so the action bar is drawn above the list.
        frameLayout.addView(actionBar);

        return fragmentView;
    }

    /**
     * Serves both adding, when category is null, and renaming, when it holds the current name.
     * Adding stops with a toast once 20 categories exist; renaming is allowed at any count. The
     * count is kept in previousCatSize so the next categoriesUpdated can tell whether rows must be
     * rebound.
     */
    private void showAddCategory(String category) {
        // Clears the launch flag so the automatic dialog is shown only once.
        showAddCategory = false;

        previousCatSize = Categories.getCategories(currentAccount).size();
        if(category == null && previousCatSize >= 20) {
            PlusUtils.showToast(getParentActivity(), LocaleController.getString("MaxNumberOfCategoriesReached", R.string.MaxNumberOfCategoriesReached));
            return;
        }
        LayoutInflater li = LayoutInflater.from(getParentActivity());
        View promptsView = li.inflate(R.layout.editbox_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParentActivity());

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        userInput.setHint(LocaleController.getString("EnterName", R.string.EnterName));
        if(category != null) {
            userInput.setText(category);
            userInput.setSelection(category.length());
        }

        userInput.setTextColor(Theme.usePlusTheme ? Theme.dialogTextColor : Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        AndroidUtilities.setCursorColor(userInput, Theme.usePlusTheme ? Theme.dialogTextColor : Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        userInput.setHintTextColor(Theme.usePlusTheme ? Theme.prefSummaryColor : Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        userInput.setBackgroundDrawable(Theme.createEditTextDrawable(getParentActivity(), false));
        if (Theme.usePlusTheme) {
            userInput.getBackground().setColorFilter(Theme.dialogBGColor, PorterDuff.Mode.SRC_IN);
        }

        alertDialogBuilder.setTitle(LocaleController.getString(category != null ? "EditCategoryName" :"AddCategory", category != null ? R.string.EditCategoryName :  R.string.AddCategory));
        alertDialogBuilder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, id) -> {
            String text = userInput.getText().toString();
            // Checked in order: an empty name gets a toast, an unchanged rename closes silently,
            // and a name already in the map gets a toast. The duplicate check is an exact,
            // case-sensitive key match against this screen's map.
            if (text.length() < 1) {
                Toast.makeText(getParentActivity(), LocaleController.getString("NameTooShort", R.string.NameTooShort), Toast.LENGTH_SHORT).show();
                return;
            } else if(category != null && category.equals(text) ) {
                return;
            }else if(categories.containsKey(text)) {
                Toast.makeText(getParentActivity(),  LocaleController.getString("CategoryExistsError", R.string.CategoryExistsError), Toast.LENGTH_SHORT).show();
                return;
            }

            AndroidUtilities.runOnUIThread(() -> {
                if (category != null) {
                    Categories.updateCategoryTitle(currentAccount, category, text);
                    // Unlike the add branch below, the rename branch doesn't notify the adapter
                    // itself; Categories.getCategories is called again with true after the title
                    // change.
                    Categories.getCategories(currentAccount, true);
                } else {
                    // A single chat from "did" or the chats from "arrayIds" are added once, and
                    // both are cleared so later adds don't reuse them. With neither, an empty
                    // category is created and the picker opens for it.
                    if(addDialogId != 0) {
                        Categories.addIdToCategory(currentAccount, text, addDialogId);
                        addDialogId = 0;
                    }else if(arrayIds != null && arrayIds.size() > 1) {
                        // Each id is added to the named category in turn, with no addCategory call
                        // first.
                        for (int i = 0; i < arrayIds.size(); i++)
                            Categories.addIdToCategory(currentAccount, text, arrayIds.get(i));
                        arrayIds = null;
                    } else {
                        Categories.addCategory(currentAccount, text);
                        // A new empty category goes straight to the chat picker so chats can be
                        // put into it.
                        loadDialogs(text);
                    }
                    if (listAdapter != null) {
                        // Adds rebind the rows directly instead of waiting for a notification.
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
        });
        alertDialogBuilder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);

        showDialog(alertDialogBuilder.create());
    }

    /**
     * Marks the dialog list for restore on destroy and opens DialogsActivity for the given
     * category.
     */
    private void loadDialogs(String category) {
        needReloadDialogs = true;
        Bundle args = new Bundle();
        args.putString("category", category);
        // An empty category opens the dialogs screen in multi-select mode with this screen's saved
        // hideTabs, so chats can be picked. Otherwise the categories hide-tabs setting applies.
        // When that setting hides tabs, the dialog type is forced to 0 until
        // checkIfNeedReloadDialogs restores dialogType.
        if(Categories.getCategorySize(currentAccount, category) == 0) {
            args.putBoolean("onlySelect", true);
            args.putBoolean("multiSelection", true);
            Theme.plusHideTabs = hideTabs;
        } else {
            Theme.plusHideTabs = Theme.plusCategoriesHideTabs;
            if(Theme.plusCategoriesHideTabs) {
                Theme.plusDialogType = 0;
            }
        }

        presentFragment(new DialogsActivity(args));
    }

    /**
     * Six entries in fixed positions, so which maps directly: 0 rename, 1 edit the chat list, 2
     * delete, 3 pick chats, 4 shortcut, 5 folder. For an empty category the entry at 1 is null,
     * while the later entries keep their positions.
     */
    private void showCategoriesOptions(String category, int position) {
        if (getParentActivity() == null) return;
        BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
        builder.setTitle(category);
        builder.setItems(new CharSequence[]{LocaleController.getString("EditCategoryName", R.string.EditCategoryName), Categories.getCategorySize(currentAccount, category) > 0 ? LocaleController.getString("EditCategoryList", R.string.EditCategoryList) : null, LocaleController.getString("Delete", R.string.Delete), LocaleController.getString("SelectMultipleChats", R.string.SelectMultipleChats), LocaleController.getString("AddShortcut", R.string.AddShortcut), LocaleController.getString("CreateFolderFromCategory", R.string.CreateFolderFromCategory)}, (dialog, which) -> {
            if (which == 0) {
                showAddCategory(category);
            } else if (which == 1) {
                showCategoryList(category, position);
            } else if (which == 2) {
                if (getParentActivity() == null) {
                    return;
                }
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getParentActivity());
                builder1.setTitle(LocaleController.getString("Categories", R.string.Categories));
                builder1.setMessage(category);
                // A category is deleted only after this second confirmation, and the rows are
                // rebound at once.
                builder1.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), (dialog1, which1) -> {
                    Categories.removeCategory(currentAccount, category);
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                });
                builder1.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                showDialog(builder1.create());
            } else if (which == 3) {
                needReloadDialogs = true;
                // Picking chats uses the general hideTabs preference from plusconfig, false when
                // unset, not the categories hide-tabs setting.
                Theme.plusHideTabs = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig", Activity.MODE_PRIVATE).getBoolean("hideTabs", false);
                Bundle args = new Bundle();
                args.putBoolean("onlySelect", true);
                args.putBoolean("multiSelection", true);
                args.putString("category", category);
                presentFragment(new DialogsActivity(args));
            } else if (which == 4) {
                Categories.installShortcut(currentAccount, category);
            } else if(which == 5) {
              createFilter(category);
            }
        });
        showDialog(builder.create());
    }

    /**
     * Turns a category into a local chat folder that always shows its chats. An empty category
     * returns at once, and a local folder of type 0 with the same name stops it with a toast.
     */
    private void createFilter(String name) {
        if (getParentActivity() == null) {
            return;
        }

        ArrayList<Long> dialogIds = Categories.getArrayListFromCategory(currentAccount, name);
        if(dialogIds.size() == 0)
            return;


        ArrayList<MessagesController.DialogFilter> filters = getMessagesController().dialogFilters;
        {
            int n = filters.size();
            for (int i = 0; i < n; i++) {
                MessagesController.DialogFilter filter = filters.get(i);
                // Only local folders of type 0 count as duplicates, matched by exact name.
                if (filter.local && filter.type == 0 && name.equals(filter.name)) {
                    PlusUtils.showToast("Filter already exists");
                    return;
                }
            }
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getParentActivity());
        builder1.setTitle(LocaleController.getString("CreateFolderFromCategory", R.string.CreateFolderFromCategory));
        builder1.setMessage(name);
        builder1.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog1, which1) -> {

            MessagesController messagesController = AccountInstance.getInstance(UserConfig.selectedAccount).getMessagesController();
            MessagesController.DialogFilter filter = new MessagesController.DialogFilter();
            filter.name = name;
            // Ids start at 2 and climb past each id already in use: with folders 2 and 3 taken,
            // the new one gets 4.
            filter.id = 2;
            filter.pendingUnreadCount = -1;
            while (messagesController.dialogFiltersById.get(filter.id) != null) {
                filter.id++;
            }
            // Marked local, the flag the duplicate check above looks for.
            filter.local = true;
            int count = dialogIds.size();
            for (int i = 0; i < count; i++) {
                long id = dialogIds.get(i);
                // Each chat id is added once, so repeated ids in the category are skipped.
                if (!filter.alwaysShow.contains((int) id)) {
                    filter.alwaysShow.add((int) id);
                }
            }
                    // The include list doubles as the pinned list passed to saveFilterToServer,
                    // together with copies of the exclude list and the pinned order.
                    ArrayList<Integer> pinnedDialogs = new ArrayList<>(filter.alwaysShow);
                    ArrayList<Integer> dialogsToRemove = new ArrayList<>(filter.neverShow);
                    LongSparseArray<Integer> order = filter.pinnedDialogs.clone();
                        // After the save, the callback shows the folder name in a toast and posts
                        // dialogFiltersUpdated so folder lists redraw.
                        FilterCreateActivity.saveFilterToServer(filter,  filter.flags, filter.name, pinnedDialogs, dialogsToRemove, order,  true, false, true, false, false, this, () -> {
                            PlusUtils.showToast(getParentActivity(), LocaleController.formatString("FolderCreated", R.string.FolderCreated, name));
                            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.dialogFiltersUpdated);
                        });
        });
        builder1.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder1.create());
    }


    /**
     * Resolves a dialog id to a user name or chat title, prefixed with "[A] " when the dialog is
     * in a folder other than 0; returns null when neither a user nor a chat is known.
     */
    private String getChatNameFromId(long id) {
        // The id is looked up as a user and as a chat; when both match, the user name is returned.
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser((int) id);
        TLRPC.Chat chat = ChatObject.getChatByDialog(id, currentAccount);
        TLRPC.Dialog dialog = getMessagesController().dialogs_dict.get(id);
        String prefix;
        if(dialog != null && dialog.folder_id != 0){
            prefix = "[A] ";
        } else prefix = "";

        if (user != null) {
            return prefix + UserObject.getUserName(user);
        } else if (chat != null) {
            return prefix + chat.title;
        } else {
            return null;
        }
    }

    /**
     * Lists the category's chats as checkboxes, all checked at first. Save removes the unchecked
     * ones and writes the rest back, or deletes the category when none remain.
     */
    private void showCategoryList(String category, int position) {
        if (getParentActivity() == null) return;
        ArrayList<Long> dialogIds = Categories.getArrayListFromCategory(currentAccount, category);
        // N is fixed here, so itemSelected has one slot per chat as listed when the sheet opened.
        int N = dialogIds.size();
        boolean[] itemSelected = new boolean[N];

        BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString("EditCategoryList", R.string.EditCategoryList) + " " + category);
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);
        LinearLayout linearLayout = new LinearLayout(getParentActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        for(int i = 0; i < N; i++) {
            String name = getChatNameFromId(dialogIds.get(i));
            // An unknown chat shows its raw id and starts a dialog load of up to 200 entries, once
            // per unknown chat; the row keeps the id as its text.
            if(name == null) {
                name = dialogIds.get(i) + "";
                MessagesController.getInstance(currentAccount).loadDialogs(folderId, -1, 200, true);
            }
            itemSelected[i] = true;
            CheckBoxCell cell = new CheckBoxCell(getParentActivity(), 1);
            // The tag is the row's index into itemSelected and dialogIds.
            cell.setTag(i);
            cell.setBackgroundDrawable(Theme.getSelectorDrawable(false));
            linearLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            cell.setText(name, "", itemSelected[i], true);
            cell.setTextColor(Theme.usePlusTheme ? Theme.dialogTextColor : Theme.getColor(Theme.key_dialogTextBlack));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBoxCell cell = (CheckBoxCell) v;
                    int num = (Integer) cell.getTag();
                    itemSelected[num] = !itemSelected[num];
                    cell.setChecked(itemSelected[num], true);
                }
            });
        }
        BottomSheet.BottomSheetCell buttonCell = new BottomSheet.BottomSheetCell(getParentActivity(), 1);
        buttonCell.setBackgroundDrawable(Theme.getSelectorDrawable(false));
        buttonCell.setTextAndIcon(LocaleController.getString("Save", R.string.Save).toUpperCase(), 0);
        buttonCell.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        buttonCell.setOnClickListener(v -> {
            if (visibleDialog != null) {
                visibleDialog.dismiss();
            }
            builder.create().dismiss();
            // idx follows the position in the shrinking list, stepping back after each removal.
            // With 3 chats and the last two unchecked: i=1 removes index 1 and idx ends at 1, then
            // i=2 removes index 1 again, which now holds the former third chat.
            int idx = 0;
            for (int i = 0; i < N; i++) {
                if (!itemSelected[i]) {
                    dialogIds.remove(dialogIds.get(idx));
                    idx--;
                }
                idx++;
            }
            if(dialogIds.isEmpty()) {
                Categories.removeCategory(currentAccount, category);
            } else {
                // The stored value is the ids joined by ", ", because ArrayList.toString gives
                // "[1, 2]" and the brackets are stripped to "1, 2".
                String value = dialogIds.toString().replace("[", "").replace("]", "");
                Categories.updateCategoryValue(currentAccount, category, value);
            }
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }

        });
        ScrollView scrollView = new ScrollView(getParentActivity());
        scrollView.addView(linearLayout);
        LinearLayout containerLayout = new LinearLayout(getParentActivity());
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        // The scroll view takes the leftover height by weight 1, so a long list scrolls while Save
        // stays visible at the bottom.
        containerLayout.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f, 3));
        containerLayout.addView(buttonCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        builder.setCustomView(containerLayout);
        showDialog(builder.create());
    }
    /**
     * Pairs this screen's views and cell classes with theme keys, so their colors follow a theme
     * change.
     */
    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ThemeDescription[] themeDescriptions = {
                new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{ArchivedStickerSetCell.class}, null, null, null, Theme.key_windowBackgroundWhite),

                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundGray),

                new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{LoadingCell.class, TextInfoPrivacyCell.class}, null, null, null, Theme.key_windowBackgroundGrayShadow),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault),

                new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, Theme.key_actionBarDefault),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector),

                new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, Theme.key_listSelectorSDK21),

                new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, Theme.key_divider),

                new ThemeDescription(emptyView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_emptyListPlaceholder),
                new ThemeDescription(emptyView, ThemeDescription.FLAG_PROGRESSBAR, null, null, null, null, Theme.key_progressCircle),


                new ThemeDescription(listView, 0, new Class[]{LoadingCell.class}, new String[]{"progressBar"}, null, null, null, Theme.key_progressCircle),


                new ThemeDescription(listView, 0, new Class[]{ArchivedStickerSetCell.class}, new String[]{"textView"}, null, null, null, Theme.key_windowBackgroundWhiteBlackText),
                new ThemeDescription(listView, 0, new Class[]{ArchivedStickerSetCell.class}, new String[]{"valueTextView"}, null, null, null, Theme.key_windowBackgroundWhiteGrayText2),
                new ThemeDescription(listView, 0, new Class[]{ArchivedStickerSetCell.class}, new String[]{"checkBox"}, null, null, null, Theme.key_switchTrack),
                new ThemeDescription(listView, 0, new Class[]{ArchivedStickerSetCell.class}, new String[]{"checkBox"}, null, null, null, Theme.key_switchTrackChecked)
        };
        return new ArrayList<>(Arrays.asList(themeDescriptions));
    }

    /**
     * Lets the drag callback tell a row it was picked up or dropped, so the row can change its
     * background.
     */
    private interface ItemTouchHelperViewHolder {
        void onItemSelected();
        void onItemClear();
    }
    /**
     * onItemMove runs for each step of a drag; swapElements runs once when the drag ends, with the
     * overall start and end positions.
     */
    private interface ItemTouchHelperAdapter {

        void onItemMove(int fromPosition, int toPosition);

        boolean swapElements(int fromPosition, int toPosition);
    }
    /**
     * Enables vertical drag on long press, with no swipe. It records the first source and last
     * target of one drag and, when the row is released, has the adapter save once if they differ.
     */
    private class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final ItemTouchHelperAdapter mAdapter;

        public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Returning true lets ItemTouchHelper start a drag on any row after a long press, with
            // no separate handle.
            return true;
        }


        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            // Rows move only up or down; with swipe flags 0, onSwiped is never called.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            // Adapter positions of the dragged row and the row it passes. dragFrom keeps only the
            // first source, so dragging row 0 past rows 1 and 2 leaves dragFrom 0 and dragTo 2.
            final int fromPos = source.getAdapterPosition();
            final int toPos = target.getAdapterPosition();
            if (dragFrom == -1) {
                dragFrom = fromPos;
            }
            dragTo = toPos;

            mAdapter.onItemMove(fromPos, toPos);
            return true;
        }
        /**
         * -1 means no drag is in progress; clearView resets both after each drag.
         */
        int dragFrom = -1;
        int dragTo = -1;
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // We only want the active item
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // The cast holds because ListAdapter creates only ItemViewHolder rows.
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // A row dragged away and back to its start gives dragFrom equal to dragTo, so nothing
            // is saved.
            if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                mAdapter.swapElements(dragFrom, dragTo);
            }
            // Reset so the next drag records a fresh start position.
            dragTo = dragFrom = -1;

            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }

    }

    /**
     * One row per category in the categories map. keys is a snapshot of the map's names used for
     * binding and lookup; mKeys and mValues are parallel lists that a drag reorders and
     * swapElements saves.
     */
    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter{

        /**
         * Parallel name and value lists: index i of each belongs to the same category, and both
         * are swapped together.
         */
        private List<String> mKeys = new ArrayList<>();
        private List<String> mValues = new ArrayList<>();
        private Context context;
        /**
         * Array of the map's keys, read by getKey and onBindViewHolder.
         */
        private String[] keys;
        public ListAdapter(Context context) {
            this.context = context;
            updateKeys();
            // notifyDataSetChanged is final, so the keys follow each data change from here.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateKeys();
                }
            });
        }

        /**
         * Rebuilds keys, mKeys and mValues from the current map. It runs at construction and on
         * each full data change, but not on notifyItemMoved, so during a drag keys keeps the
         * pre-drag order while mKeys follows the drag.
         */
        private void updateKeys() {
            Set<String> keySet = categories.keySet();
            keys = keySet.toArray(new String[keySet.size()]);
            mKeys.clear();
            mValues.clear();
            mKeys.addAll(categories.keySet());
            mValues.addAll(categories.values());
        }

        /**
         * Returns null past the end of the snapshot, for example for position 3 when there are 3
         * keys.
         */
        private String getKey(int i) {
            if(keys.length > i) {
                return keys[i];
            } else {
                return null;
            }
        }

        @Override
        public int getItemCount() {
            // The row count comes from the live map; keys is rebuilt at each full change, so the
            // two match after notifyDataSetChanged.
            return categories.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = new TextSettingsCell(context, 25);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
                int categorySize = 0;
                String category = "";
                // Guards the keys lookup; an empty map or an out-of-range position binds a blank
                // name with count 0.
                if(!categories.isEmpty() && position < categories.size()) {
                    category = keys[position];
                    categorySize = Categories.getCategorySize(currentAccount, category);
                }
                TextSettingsCell textCell = ((TextSettingsCell) holder.itemView);
                textCell.setBackgroundDrawable(Theme.getSelectorDrawable(true));
                textCell.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                textCell.setTextColor(Theme.usePlusTheme ? Theme.prefTitleColor : Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                // The value column shows how many chats the category holds.
                textCell.setTextAndValue(category, ""+categorySize, true);
                    String finalCategory = category;
                    // The row icon opens the options sheet for this category, with the position
                    // captured at bind time.
                    textCell.setIcon(R.drawable.ic_ab_other, v -> {
                        showCategoriesOptions(finalCategory, position);
                    });
        }

        @Override
        public boolean swapElements(int fromPosition, int toPosition) {
            int N = categories.size();
            categories = new LinkedHashMap<>();
            for(int i = 0; i < N; i++)
                categories.put(mKeys.get(i), mValues.get(i));
            Categories.saveCategories(currentAccount, categories);
            return true;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both lists are swapped together so each name stays with its value; notifyItemMoved
            // moves the row without rebinding it or rebuilding keys.
            Collections.swap(mKeys, fromPosition, toPosition);
            Collections.swap(mValues, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Holds a TextSettingsCell row and gives drag feedback: light gray while held, the
         * selector background again after release.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {
            public final TextSettingsCell textCell;

            public ItemViewHolder(View itemView) {
                super(itemView);
                textCell = (TextSettingsCell) itemView;
                if (textCell.getChildAt(1) instanceof CheckBoxSquare) {
                    textCell.getChildAt(1).setOnClickListener(this);
                }
            }

            @Override
            public void onClick(View v) {

            }

            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundDrawable(Theme.getSelectorDrawable(true));
            }
        }
    }
}
