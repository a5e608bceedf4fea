/*
 * Wraps a caller-supplied Dialog in an androidx DialogFragment. newInstance rejects a null dialog,
 * strips the dialog's own cancel and dismiss listeners and keeps an optional cancel listener.
 * onCreateDialog returns the stored dialog, or a reusable placeholder when there is none, and
 * onCancel forwards cancellation to the kept listener.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class SupportAlertDialogFragment extends DialogFragment {
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog defaultDialog;

    public static SupportAlertDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener onCancelListener) {
        SupportAlertDialogFragment supportAlertDialogFragment = new SupportAlertDialogFragment();
        // Throws with the given message when dialog is null, before any listener is touched.
        Dialog dialog2 = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Clearing both listeners means earlier handlers on the dialog no longer run; cancellation
        // is reported only through onCancel.
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        supportAlertDialogFragment.dialog = dialog2;
        // A null listener leaves the field null, which onCancel checks before forwarding.
        if (onCancelListener != null) {
            supportAlertDialogFragment.cancelListener = onCancelListener;
        }
        return supportAlertDialogFragment;
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        // Without a listener, cancellation is ignored.
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        // The dialog is null when the fragment was created other than through newInstance.
        // Showing is then turned off, and a placeholder AlertDialog is built once from the
        // activity, which must not be null, and reused.
        Dialog dialog = this.dialog;
        if (dialog == null) {
            setShowsDialog(false);
            if (this.defaultDialog == null) {
                this.defaultDialog = new AlertDialog.Builder(Preconditions.checkNotNull(getActivity())).create();
            }
            dialog = this.defaultDialog;
        }
        return dialog;
    }

    @Override // androidx.fragment.app.DialogFragment
    public void show(FragmentManager fragmentManager, String str) {
        super.show(fragmentManager, str);
    }
}
