/*
 * Gives every UI colour a fixed default, looked up by a string key, and builds pressed-state
 * selectors and edit-text backgrounds from those colours. It also loads the plus display flags
 * from the private "plusconfig" preferences and registers five named built-in themes. The static
 * block fills the colour table and theme names and then calls updatePlusPrefs, so the first touch
 * of Theme needs ApplicationLoader.applicationContext to be set. getBaseThemeKey turns a server
 * base theme into one of the names getTheme looks up.
 */
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.tgnet.TLRPC;
import org.viento.colibri.R;

import java.util.HashMap;

/**
 * Colours by key, the plus flags kept in "plusconfig", selectors and the built-in themes.
 */
public class Theme {

    /**
     * An empty holder: the registered built-in themes are only told apart by their name keys.
     */
    public static class ThemeInfo {
    }

    public static final String key_actionBarDefault = "actionBarDefault";
    public static final String key_actionBarDefaultIcon = "actionBarDefaultIcon";
    public static final String key_actionBarDefaultSelector = "actionBarDefaultSelector";
    public static final String key_actionBarDefaultTitle = "actionBarDefaultTitle";
    public static final String key_dialogBackground = "dialogBackground";
    public static final String key_dialogTextBlack = "dialogTextBlack";
    public static final String key_dialogTextBlue2 = "dialogTextBlue2";
    public static final String key_divider = "divider";
    public static final String key_emptyListPlaceholder = "emptyListPlaceholder";
    public static final String key_listSelectorSDK21 = "listSelectorSDK21";
    public static final String key_progressCircle = "progressCircle";
    public static final String key_switchTrack = "switchTrack";
    public static final String key_switchTrackChecked = "switchTrackChecked";
    public static final String key_windowBackgroundGray = "windowBackgroundGray";
    public static final String key_windowBackgroundGrayShadow = "windowBackgroundGrayShadow";
    public static final String key_windowBackgroundWhite = "windowBackgroundWhite";
    public static final String key_windowBackgroundWhiteBlackText = "windowBackgroundWhiteBlackText";
    public static final String key_windowBackgroundWhiteGrayText2 = "windowBackgroundWhiteGrayText2";
    public static final String key_windowBackgroundWhiteHintText = "windowBackgroundWhiteHintText";
    public static final String key_windowBackgroundWhiteValueText = "windowBackgroundWhiteValueText";

    /**
     * Filled once in the static block and never changed, so getColor always returns these
     * defaults.
     */
    private static final HashMap<String, Integer> defaultColors = new HashMap<>();
    /**
     * Keyed by the five names that getBaseThemeKey returns.
     */
    private static final HashMap<String, ThemeInfo> themesDict = new HashMap<>();

    /**
     * Its colour is set to the same value as key_divider in the static block. Cells draw their
     * bottom divider lines with it.
     */
    public static Paint dividerPaint = new Paint();

    /**
     * Loaded by updatePlusPrefs. The plus colour fields below keep their built-in values unless
     * other code assigns them.
     */
    public static boolean usePlusTheme;
    public static int dialogBGColor = 0xffffffff;
    public static int dialogTextColor = 0xff222222;
    public static int prefBGColor = 0xfff0f0f0;
    public static int prefTitleColor = 0xff222222;
    public static int prefSummaryColor = 0xff8a8a8a;
    public static int prefActionbarColor = 0xff527da3;
    public static int prefActionbarTitleColor = 0xffffffff;
    public static int prefActionbarIconsColor = 0xffffffff;

    public static boolean plusHideTabs;
    public static boolean plusCategoriesHideTabs;
    public static boolean plusShowCategoriesIcon;
    /**
     * Read as a raw int from "dialogType" with 0 as default.
     */
    public static int plusDialogType;
    /**
     * Defaults to 100 when "chatsToLoad" was never saved.
     */
    public static int plusChatsToLoad;
    public static boolean plusHideUsersTab;
    public static boolean plusHideGroupsTab;
    public static boolean plusHideSuperGroupsTab;
    public static boolean plusHideChannelsTab;
    public static boolean plusHideBotsTab;
    public static boolean plusHideFavsTab;
    public static boolean plusHideAdminTab;
    public static boolean plusHideUnreadTab;
    public static boolean plusHideUnmutedTab;

    // Folder icons, in the order getFilterEmoticonInt indexes them.
    public static int[] tabEmoticonsInt = {
            R.drawable.tab_users, R.drawable.tab_groups, R.drawable.tab_channels, R.drawable.tab_bots,
            R.drawable.tab_favs, R.drawable.tab_folder, R.drawable.tab_stats, R.drawable.tab_cat,
            R.drawable.tab_sport, R.drawable.tab_work, R.drawable.tab_heart, R.drawable.tab_rose,
            R.drawable.tab_bell, R.drawable.tab_home, R.drawable.tab_game, R.drawable.tab_study,
            R.drawable.tab_list, R.drawable.tab_travel, R.drawable.tab_crown, R.drawable.tab_masks,
            R.drawable.tab_drink, R.drawable.tab_chats, R.drawable.tab_done
    };

    static {
        // All values are ARGB. Only key_listSelectorSDK21 is translucent, with alpha 0x0f.
        defaultColors.put(key_actionBarDefault, 0xff527da3);
        defaultColors.put(key_actionBarDefaultIcon, 0xffffffff);
        defaultColors.put(key_actionBarDefaultSelector, 0xff406d94);
        defaultColors.put(key_actionBarDefaultTitle, 0xffffffff);
        defaultColors.put(key_dialogBackground, 0xffffffff);
        defaultColors.put(key_dialogTextBlack, 0xff222222);
        defaultColors.put(key_dialogTextBlue2, 0xff3a8ccf);
        defaultColors.put(key_divider, 0xffd9d9d9);
        defaultColors.put(key_emptyListPlaceholder, 0xff959595);
        defaultColors.put(key_listSelectorSDK21, 0x0f000000);
        defaultColors.put(key_progressCircle, 0xff1c93e3);
        defaultColors.put(key_switchTrack, 0xffa0acb6);
        defaultColors.put(key_switchTrackChecked, 0xff4ca8ea);
        defaultColors.put(key_windowBackgroundGray, 0xfff0f0f0);
        defaultColors.put(key_windowBackgroundGrayShadow, 0xff000000);
        defaultColors.put(key_windowBackgroundWhite, 0xffffffff);
        defaultColors.put(key_windowBackgroundWhiteBlackText, 0xff222222);
        defaultColors.put(key_windowBackgroundWhiteGrayText2, 0xff8a8a8a);
        defaultColors.put(key_windowBackgroundWhiteHintText, 0xffa8a8a8);
        defaultColors.put(key_windowBackgroundWhiteValueText, 0xff3a95d5);
        dividerPaint.setColor(0xffd9d9d9);
        // The same five names getBaseThemeKey can return, so a server base theme always maps to a
        // registered ThemeInfo.
        for (String name : new String[]{"Blue", "Dark Blue", "Arctic Blue", "Day", "Night"}) {
            themesDict.put(name, new ThemeInfo());
        }
        // Must come after the table is filled. It can be called again later to reload the flags
        // after the preferences change.
        updatePlusPrefs();
    }

    /**
     * Any key not in defaultColors gives opaque red 0xffff0000 instead of null, so a misspelled
     * key shows up on screen and never throws.
     */
    public static int getColor(String key) {
        Integer color = defaultColors.get(key);
        return color != null ? color : 0xffff0000;
    }

    /**
     * Reads the plus flags from the "plusconfig" preferences.
     */
    public static void updatePlusPrefs() {
        // Each flag defaults to false (tabs shown), except dialogType 0 and chatsToLoad 100. Keys
        // like "hideSGroups" are stored names and must match the writers of this file.
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("plusconfig", Activity.MODE_PRIVATE);
        usePlusTheme = preferences.getBoolean("usePlusTheme", false);
        plusHideTabs = preferences.getBoolean("hideTabs", false);
        plusCategoriesHideTabs = preferences.getBoolean("categoriesHideTabs", false);
        plusShowCategoriesIcon = preferences.getBoolean("showCategoriesIcon", false);
        plusDialogType = preferences.getInt("dialogType", 0);
        plusChatsToLoad = preferences.getInt("chatsToLoad", 100);
        plusHideUsersTab = preferences.getBoolean("hideUsers", false);
        plusHideGroupsTab = preferences.getBoolean("hideGroups", false);
        plusHideSuperGroupsTab = preferences.getBoolean("hideSGroups", false);
        plusHideChannelsTab = preferences.getBoolean("hideChannels", false);
        plusHideBotsTab = preferences.getBoolean("hideBots", false);
        plusHideFavsTab = preferences.getBoolean("hideFavs", false);
        plusHideAdminTab = preferences.getBoolean("hideAdmin", false);
        plusHideUnreadTab = preferences.getBoolean("hideUnread", false);
        plusHideUnmutedTab = preferences.getBoolean("hideUnmuted", false);
    }

    public static Drawable getSelectorDrawable(boolean whiteBackground) {
        StateListDrawable drawable = new StateListDrawable();
        // ORing in 0x20000000 raises the alpha bits: 0x0f000000 | 0x20000000 = 0x2f000000, a black
        // tint with alpha 0x2f.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getColor(key_listSelectorSDK21) | 0x20000000));
        // The empty state set matches every state, so it must be added after the pressed entry.
        // StateListDrawable picks the first match. A non-white row gets colour 0, fully
        // transparent.
        drawable.addState(new int[0], new ColorDrawable(whiteBackground ? getColor(key_windowBackgroundWhite) : 0));
        return drawable;
    }

    public static Drawable createEditTextDrawable(Context context, boolean alert) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(alert ? getColor(key_dialogBackground) : getColor(key_windowBackgroundWhite));
        // A 1dp outline in the hint colour. Only the fill changes between alert and normal
        // screens.
        drawable.setStroke(AndroidUtilities.dp(1), getColor(key_windowBackgroundWhiteHintText));
        return drawable;
    }

    /**
     * A null key, or a name not among the five built-ins, gives null.
     */
    public static ThemeInfo getTheme(String key) {
        return key == null ? null : themesDict.get(key);
    }

    /**
     * Maps each known base_theme class to a registered theme name, for example TL_baseThemeTinted
     * to "Dark Blue". Any other base_theme, including null, gives null, and a null settings throws
     * NullPointerException.
     */
    public static String getBaseThemeKey(TLRPC.ThemeSettings settings) {
        if (settings.base_theme instanceof TLRPC.TL_baseThemeClassic) {
            return "Blue";
        } else if (settings.base_theme instanceof TLRPC.TL_baseThemeDay) {
            return "Day";
        } else if (settings.base_theme instanceof TLRPC.TL_baseThemeTinted) {
            return "Dark Blue";
        } else if (settings.base_theme instanceof TLRPC.TL_baseThemeArctic) {
            return "Arctic Blue";
        } else if (settings.base_theme instanceof TLRPC.TL_baseThemeNight) {
            return "Night";
        }
        return null;
    }
}
