/*
 * Wraps a caller-supplied Dialog in a platform DialogFragment. newInstance rejects a null dialog,
 * strips the dialog's own cancel and dismiss listeners and keeps an optional cancel listener.
 * onCreateDialog hands the stored dialog to the fragment machinery, and onCancel forwards
 * cancellation to that listener.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class AlertDialogFragment extends DialogFragment {
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog defaultDialog;

    public static AlertDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener onCancelListener) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        // Throws with the given message when dialog is null.
        Dialog dialog2 = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Cancel and dismiss listeners previously set on the dialog are dropped, so cancellation
        // reaches the caller only through onCancel.
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        alertDialogFragment.dialog = dialog2;
        if (onCancelListener != null) {
            alertDialogFragment.cancelListener = onCancelListener;
        }
        return alertDialogFragment;
    }

    @Override // android.app.DialogFragment, android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        // The listener is optional; without one, cancellation is ignored.
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = this.dialog;
        // Null when the fragment was not made by newInstance; showing is then disabled and a
        // placeholder AlertDialog is built once from the activity, which must be non-null, and
        // reused.
        if (dialog == null) {
            setShowsDialog(false);
            if (this.defaultDialog == null) {
                this.defaultDialog = new AlertDialog.Builder(Preconditions.checkNotNull(getActivity())).create();
            }
            dialog = this.defaultDialog;
        }
        return dialog;
    }

    @Override // android.app.DialogFragment
    public void show(FragmentManager fragmentManager, String str) {
        super.show(fragmentManager, str);
    }
}
