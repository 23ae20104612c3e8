/*
 * Dialog fragment that builds a title-less dialog from the invoice-confirmation layout and
 * forwards taps on confirm and cancel to whichever listener is set. In onStart it turns the window
 * into a full-width, content-height panel pinned to the bottom with a transparent background.
 * Neither button dismisses the dialog itself, so the listeners decide whether it closes.
 */
package wight;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import comcom.traffic.R;

/** Bottom dialog asking to confirm the invoice request: confirm and cancel go to the listeners. */
public class InvoiceBottomDialog extends DialogFragment {
    /**
     * Kept only in fields, not in arguments or saved state, so a fragment the system recreates has
     * no listeners and its taps do nothing.
     */
    private OnClickCancleListener onClickCancleListener;
    private OnClickItemListener onClickItemListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the panel's size comes from setLayout in onStart rather
        // than from the XML root's layout params.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invoicebottom, null);
        dialog.setContentView(view);
        view.findViewById(R.id.invoicebottom_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (onClickItemListener != null) {
                    onClickItemListener.onclick();
                }
            }
        });
        view.findViewById(R.id.invoicebottom_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCancleListener != null) {
                    onClickCancleListener.onclick();
                }
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog each time the dialog becomes visible, so the window
        // exists and these settings are applied on every show.
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(FragmentManager manager) {
        // A fixed tag means the fragment can be found by "InvoiceBottomDialog"; calling show twice
        // adds two fragments under the same tag.
        show(manager, "InvoiceBottomDialog");
    }

    public void setOnClickCancleListener(OnClickCancleListener onClickCancleListener) {
        this.onClickCancleListener = onClickCancleListener;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public interface OnClickCancleListener {
        void onclick();
    }

    public interface OnClickItemListener {
        void onclick();
    }
}
