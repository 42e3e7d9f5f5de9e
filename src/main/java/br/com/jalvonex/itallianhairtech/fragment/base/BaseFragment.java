/*
 * Gives fragments shortcuts to the dialog helpers of their host activity, each forwarding to the
 * same-named method on BaseActivity. Every call checks the fragment's context first, so when the
 * fragment is detached or its host activity does not extend BaseActivity, the call silently does
 * nothing.
 */
package br.com.jalvonex.itallianhairtech.fragment.base;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import br.com.jalvonex.itallianhairtech.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * {@link Fragment} base.
 */
public class BaseFragment extends Fragment {

    protected void showIndeterminateProgressDialog() {
        // getContext() is null once the fragment is detached. The instanceof test alone would also
        // reject null, so the null check only makes that case explicit.
        if (this.getContext() != null && this.getContext() instanceof BaseActivity) {
            ((BaseActivity)this.getContext()).showIndeterminateProgressDialog();
        }
    }

    protected void showAlertDialog(@StringRes int titleResId, @StringRes int messageResId) {
        if (this.getContext() != null && this.getContext() instanceof BaseActivity) {
            ((BaseActivity)this.getContext()).showAlertDialog(titleResId, messageResId);
        }
    }

    /**
     * The click listener is handed the chosen item's position in items. The dismiss listener may
     * be null.
     */
    protected void showAlertDialog(@StringRes int titleResId, @NonNull ArrayList<String> items, @NonNull DialogInterface.OnClickListener listener, @Nullable DialogInterface.OnDismissListener onDismissListener) {
        if (this.getContext() != null && this.getContext() instanceof BaseActivity) {
            ((BaseActivity)this.getContext()).showAlertDialog(titleResId, items, listener, onDismissListener);
        }
    }

    protected void dismissDialogs() {
        if (this.getContext() != null && this.getContext() instanceof BaseActivity) {
            ((BaseActivity)this.getContext()).dismissDialogs();
        }
    }

}
