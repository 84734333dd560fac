package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A list cell that screens only name in their theme descriptions.
 */
public class TextInfoPrivacyCell extends FrameLayout {

    public TextInfoPrivacyCell(Context context) {
        super(context);
    }
}
