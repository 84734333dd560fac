/*
 * Describes one theming target: a view to invalidate, flag bits naming which part gets the colour,
 * list classes with optional field names, and paints, drawables and a callback to update. The
 * target is tied to one colour key. Instances only store these references, so whoever walks them
 * must read changeFlags to know which of the other fields apply.
 */
package org.telegram.ui.ActionBar;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Which colour key paints which part of a view, for theme editors.
 */
public class ThemeDescription {

    /**
     * These are single bits, so callers OR them together, e.g. FLAG_BACKGROUND | FLAG_TEXTCOLOR =
     * 0x5. Being non-final, they are read at run time, not inlined.
     */
    public static int FLAG_BACKGROUND = 0x00000001;
    public static int FLAG_TEXTCOLOR = 0x00000004;
    public static int FLAG_SELECTOR = 0x00000008;
    public static int FLAG_CELLBACKGROUNDCOLOR = 0x00000020;
    public static int FLAG_LISTGLOWCOLOR = 0x00000040;
    public static int FLAG_BACKGROUNDFILTER = 0x00000100;
    public static int FLAG_PROGRESSBAR = 0x00000800;
    public static int FLAG_AB_ITEMSCOLOR = 0x00001000;
    public static int FLAG_AB_TITLECOLOR = 0x00002000;
    public static int FLAG_AB_SELECTORCOLOR = 0x00004000;

    /**
     * Called by whoever applies the colour, so a screen can recolour parts not reachable through
     * the paint or drawable arrays.
     */
    public interface ThemeDescriptionDelegate {
        void didSetColor();
    }

    public View viewToInvalidate;
    public int changeFlags;
    public Class[] listClasses;
    public String[] listClassesFieldName;
    public Paint[] paintToUpdate;
    public Drawable[] drawablesToUpdate;
    public ThemeDescriptionDelegate delegate;
    public String currentKey;

    /**
     * Convenience form with no field names. A single paint is wrapped in a one-element array, and
     * a null paint stays null instead of becoming an array holding null.
     */
    public ThemeDescription(View view, int flags, Class[] classes, Paint paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, String key) {
        this(view, flags, classes, null, paint == null ? null : new Paint[]{paint}, drawables, themeDescriptionDelegate, key);
    }

    /**
     * Stores every argument as given, with no copying or checks. Any of them may be null when the
     * flags don't use it.
     */
    public ThemeDescription(View view, int flags, Class[] classes, String[] classesFields, Paint[] paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, String key) {
        viewToInvalidate = view;
        changeFlags = flags;
        listClasses = classes;
        listClassesFieldName = classesFields;
        paintToUpdate = paint;
        drawablesToUpdate = drawables;
        delegate = themeDescriptionDelegate;
        currentKey = key;
    }
}
