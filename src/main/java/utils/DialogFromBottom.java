package utils;

import android.app.Dialog;
import android.content.Context;

/** A dialog that sits at the bottom of the screen. */
public class DialogFromBottom extends Dialog {

    public DialogFromBottom(Context context) {
        super(context);
    }
}
