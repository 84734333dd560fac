/*
 * Keeps each account's chat categories in its own SharedPreferences file, caches them in memory as
 * an ordered map, and rewrites the whole file on every change. Every change copies the cached map,
 * edits the copy, and passes it to save, which clears the file, writes each entry plus the JSON
 * order list, swaps the cache and posts the change flag. loadCategories rebuilds the order from
 * that list. retrieveFile reads a copied-in preferences XML directly. savePreferencesToFile and
 * installShortcut export the file and pin a category to the launcher.
 */
package org.telegram.ui.Components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Xml;

import org.json.JSONArray;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;
import org.viento.colibri.R;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account's chat categories: name to comma-separated chat ids ("12, 34"), kept in the
 * SharedPreferences file that export and import use. The saved order is kept under ORDER_KEY,
 * longer than the 32 characters a name may have. categoriesUpdated is posted with 0 when one is
 * added, 1 when loaded or changed, 2 when one is removed.
 */
public class Categories {

    private static final String ORDER_KEY = "order_of_categories_as_last_saved";
    /**
     * One lazily made instance per account index. An index outside UserConfig.MAX_ACCOUNT_COUNT
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final Categories[] Instance = new Categories[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    /**
     * Null until the first load. After that it is the same map object save last stored.
     */
    private LinkedHashMap<String, String> categories;

    public static Categories getInstance(int account) {
        // The lock on the array makes sure two threads never each create an instance for the same
        // account.
        synchronized (Instance) {
            if (Instance[account] == null) {
                Instance[account] = new Categories(account);
            }
            return Instance[account];
        }
    }

    private Categories(int account) {
        currentAccount = account;
    }

    public SharedPreferences getCurrentPreferences() {
        // Account 0 uses "categories", while account 2 uses "categories2". savePreferencesToFile
        // builds the XML path by the same rule.
        return ApplicationLoader.applicationContext.getSharedPreferences("categories" + (currentAccount > 0 ? currentAccount : ""), Activity.MODE_PRIVATE);
    }

    public void loadCategories() {
        Map<String, ?> all = getCurrentPreferences().getAll();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            // An absent order key parses as an empty list, so all names come from the loop below.
            JSONArray order = new JSONArray(all.containsKey(ORDER_KEY) ? (String) all.get(ORDER_KEY) : "[]");
            for (int i = 0; i < order.length(); i++) {
                // Only names that still exist with a String value are placed in the saved order.
                // Stale entries in the list are dropped.
                if (all.get(order.getString(i)) instanceof String) {
                    map.put(order.getString(i), (String) all.get(order.getString(i)));
                }
            }
        } catch (Exception e) {
            // A broken order list is logged. Entries taken before the error stay, and the rest are
            // appended by the loop below.
            FileLog.e(e);
        }
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Names missing from the order list are appended in getAll's iteration order, which
            // the preferences don't keep stable.
            if (entry.getValue() instanceof String && !isNoCategory(entry.getKey()) && !map.containsKey(entry.getKey())) {
                map.put(entry.getKey(), (String) entry.getValue());
            }
        }
        categories = map;
        // Posted with 1 even when nothing changed, since every load counts as a refresh.
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.categoriesUpdated, 1);
    }

    private static boolean isNoCategory(String key) {
        return key.equals(ORDER_KEY) || key.equals("uid") || key.equals("id");
    }

    public static Map<String, String> getCategories(int account) {
        return getCategories(account, false);
    }

    public static Map<String, String> getCategories(int account, boolean reload) {
        Categories instance = getInstance(account);
        // Reloads from disk only when asked or when nothing is cached yet.
        if (reload || instance.categories == null) {
            instance.loadCategories();
        }
        // This is the cached map itself, not a copy. Changes made to it are not saved.
        return instance.categories;
    }

    /**
     * Stores the map in its order, replacing all saved categories.
     */
    public static void saveCategories(int account, Map<String, String> map) {
        save(account, new LinkedHashMap<>(map), 1);
    }

    private static void save(int account, LinkedHashMap<String, String> map, int flag) {
        Categories instance = getInstance(account);
        // Clearing first means a removed or renamed category is gone from the file, not left
        // behind under its old name.
        SharedPreferences.Editor editor = instance.getCurrentPreferences().edit().clear();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // The key order is written as a JSON array, e.g. ["Work","Home"]. commit() writes
        // synchronously before the cache swap and the notification.
        editor.putString(ORDER_KEY, new JSONArray(map.keySet()).toString()).commit();
        instance.categories = map;
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.categoriesUpdated, flag);
    }

    private static LinkedHashMap<String, String> copy(int account) {
        return new LinkedHashMap<>(getCategories(account));
    }

    public static void addCategory(int account, String name) {
        LinkedHashMap<String, String> map = copy(account);
        // An empty value means no chats. Adding an existing name keeps its position but empties
        // its chat list.
        map.put(name, "");
        save(account, map, 0);
    }

    public static void removeCategory(int account, String name) {
        LinkedHashMap<String, String> map = copy(account);
        map.remove(name);
        save(account, map, 2);
    }

    /**
     * Renames a category in its place.
     */
    public static void updateCategoryTitle(int account, String name, String newName) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : getCategories(account).entrySet()) {
            // Copying entry by entry keeps the renamed category in its place. If newName already
            // exists, the later entry's value overwrites it at the earlier position.
            map.put(entry.getKey().equals(name) ? newName : entry.getKey(), entry.getValue());
        }
        save(account, map, 1);
    }

    public static void updateCategoryValue(int account, String name, String value) {
        LinkedHashMap<String, String> map = copy(account);
        map.put(name, value);
        save(account, map, 1);
    }

    /**
     * Adds the chat to the category, creating the category when missing. A chat is kept once.
     */
    public static void addIdToCategory(int account, String name, long did) {
        ArrayList<Long> ids = getArrayListFromCategory(account, name);
        // The id is added only once, so adding the same chat twice changes nothing in the list.
        if (!ids.contains(did)) {
            ids.add(did);
        }
        LinkedHashMap<String, String> map = copy(account);
        boolean added = !map.containsKey(name);
        // ArrayList.toString gives "[12, 34]". Removing the brackets stores "12, 34", the form
        // getArrayListFromCategory parses.
        map.put(name, ids.toString().replace("[", "").replace("]", ""));
        // Posts 0 when this call created the category, 1 when it only changed one.
        save(account, map, added ? 0 : 1);
    }

    public static ArrayList<Long> getArrayListFromCategory(int account, String name) {
        ArrayList<Long> ids = new ArrayList<>();
        String value = getCategories(account).get(name);
        if (value != null) {
            // Pieces are trimmed, and blank ones are skipped, so "" gives an empty list. A piece
            // that isn't a number throws NumberFormatException.
            for (String id : value.split(",")) {
                if (id.trim().length() > 0) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
        }
        return ids;
    }

    public static int getCategorySize(int account, String name) {
        return getArrayListFromCategory(account, name).size();
    }

    /**
     * Writes the account's preferences file, as saved, to dest.
     */
    public static boolean savePreferencesToFile(int account, File dest) {
        Categories instance = getInstance(account);
        instance.getCurrentPreferences().edit().commit();
        // The source is the shared_prefs XML next to the files directory, named by the same
        // account rule as getCurrentPreferences.
        File source = new File(ApplicationLoader.getFilesDirFixed().getParentFile(), "shared_prefs/categories" + (account > 0 ? account : "") + ".xml");
        return AndroidUtilities.copyFile(source, dest);
    }

    /**
     * Restores the categories from a saved preferences file, read from the file itself since
     * SharedPreferences keeps its own copy. The "uid" or "id" it carries is no category. A file
     * that can't be read changes nothing and gives false.
     */
    public static boolean retrieveFile(int account, String path) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String order = null;
        // The stream is closed by try-with-resources even when parsing fails.
        try (FileInputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            boolean inMap = false;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only start tags matter. Keys stored as other types, such as int or boolean, are
                // ignored.
                if (type != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("map")) {
                    inMap = true;
                } else if (parser.getName().equals("string")) {
                    String key = parser.getAttributeValue(null, "name");
                    // nextText reads the element's text. A name attribute that is missing gives a
                    // null key and throws on equals, ending in the catch below.
                    String value = parser.nextText();
                    if (key.equals(ORDER_KEY)) {
                        order = value;
                    } else if (!isNoCategory(key)) {
                        map.put(key, value);
                    }
                }
            }
            // A file with no map element is treated as unreadable.
            if (!inMap) {
                throw new Exception("no map in " + path);
            }
            if (order != null) {
                LinkedHashMap<String, String> ordered = new LinkedHashMap<>();
                JSONArray array = new JSONArray(order);
                for (int i = 0; i < array.length(); i++) {
                    // Names in the saved order come first, in that order, and names in the order
                    // but absent from the file are skipped.
                    if (map.containsKey(array.getString(i))) {
                        ordered.put(array.getString(i), map.get(array.getString(i)));
                    }
                }
                // putAll appends only names not yet present. Names already placed keep their
                // position.
                ordered.putAll(map);
                map = ordered;
            }
        } catch (Exception e) {
            FileLog.e(e);
            // The file was copied over the saved one: write the kept categories back.
            save(account, copy(account), 1);
            return false;
        }
        // The retrieved map replaces all categories on disk and in memory, and listeners get flag
        // 1.
        save(account, map, 1);
        return true;
    }

    /**
     * Pins a home-screen shortcut whose intent LaunchActivity opens as the category's chats.
     */
    public static void installShortcut(int account, String name) {
        // Shortcut pinning needs API 26 (Android O), so older devices get no shortcut and no
        // error.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        Context context = ApplicationLoader.applicationContext;
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("category", name);
        // The id joins account and name, so the same name in two accounts gives two shortcuts,
        // while pinning the same category again reuses the id.
        ShortcutInfo info = new ShortcutInfo.Builder(context, "category_" + account + "_" + name)
                .setShortLabel(name)
                .setIcon(Icon.createWithResource(context, R.drawable.tab_cat))
                .setIntent(intent)
                .build();
        // Only asks the launcher. The user or launcher may decline, and no callback is passed.
        context.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
    }
}
