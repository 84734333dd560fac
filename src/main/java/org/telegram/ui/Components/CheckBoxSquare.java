/*
 * Draws a square check box from the Theme switch colours: an outline when unchecked, a filled
 * square when checked. setChecked stores the state and invalidates, and onDraw reads the state and
 * chooses paint colour and style on every draw.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * A square check box: an outline, filled when checked.
 */
public class CheckBoxSquare extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isChecked;

    public CheckBoxSquare(Context context) {
        super(context);
        // A 2dp stroke, matched by the 2dp inset in onDraw so the outline is not clipped at the
        // view's edges.
        paint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    public void setChecked(boolean checked, boolean animated) {
        isChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = AndroidUtilities.dp(2);
        // The colour and style are set on every draw, so a single Paint serves both states.
        paint.setColor(Theme.getColor(isChecked ? Theme.key_switchTrackChecked : Theme.key_switchTrack));
        paint.setStyle(isChecked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawRect(inset, inset, getMeasuredWidth() - inset, getMeasuredHeight() - inset, paint);
    }
}
