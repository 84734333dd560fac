/*
 * Turns a string that starts with a symbol character into a Drawable that paints the text itself,
 * sized to whatever bounds the caller sets.
 */
package org.telegram.messenger;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class Emoji {

    public static Drawable getEmojiDrawable(CharSequence code) {
        // Returns null for empty input or when the first code point isn't in Unicode category So;
        // for example, "A" gives null.
        if (TextUtils.isEmpty(code) || Character.getType(Character.codePointAt(code, 0)) != Character.OTHER_SYMBOL) {
            return null;
        }
        final String text = code.toString();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        return new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // The text size follows the bounds height on every draw, and the baseline sits one
                // descent above the bottom so glyph tails stay inside. Bounds 48px high draw 48px
                // text, centred horizontally.
                paint.setTextSize(getBounds().height());
                canvas.drawText(text, getBounds().centerX(), getBounds().bottom - paint.descent(), paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
