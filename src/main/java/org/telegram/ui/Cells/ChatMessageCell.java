/*
 * A plain View that adds nothing to View: no drawing, fields or logic.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.View;

public class ChatMessageCell extends View {

    public ChatMessageCell(Context context) {
        super(context);
    }
}
