/*
 * Collects a star rating and an optional comment for a User passed in through the fragment
 * arguments, and reports them to a listener. onCreateDialog reads the User from the saved state
 * when the fragment is recreated, otherwise from the arguments, and onSaveInstanceState writes it
 * back. The listener is reached only through a SoftReference and is not saved. After recreation,
 * or once the reference is cleared, both buttons just close the dialog. Send trims the comment and
 * passes null for blank text.
 */
package br.com.jalvonex.itallianhairtech.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.jalvonex.itallianhairtech.R;
import br.com.jalvonex.itallianhairtech.model.User;

import java.lang.ref.SoftReference;

/**
 * Rate app dialog.
 */
public class RateAppDialogFragment extends DialogFragment {

    // Fields
    private RatingBar mRatingBar;
    private EditText mCommentEditText;
    /**
     * Stays null when neither the saved state nor the arguments carry a User, and is then saved as
     * null too.
     */
    private User mUser;

    // Events
    // Empty until a listener is set, as in a dialog the framework recreates: clicks are then
    // ignored.
    private SoftReference<OnDialogFragmentInteractionListener> mListenerSoftReference = new SoftReference<>(null);

    public RateAppDialogFragment() {}

    /**
     * The listener is set on this instance only, while the User goes into the arguments bundle. So
     * only the User survives recreation.
     */
    public static RateAppDialogFragment newInstance(@NonNull User user, @NonNull OnDialogFragmentInteractionListener listener) {
        RateAppDialogFragment fragment = new RateAppDialogFragment();

        // Setup listener to prevent leaks
        fragment.setListener(listener);

        Bundle bundle = new Bundle();
        bundle.putParcelable(User.ARG, user);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Restore saved model
        User user;
        // A non-null savedInstanceState means the fragment was recreated. The copy written by
        // onSaveInstanceState is then used instead of the arguments.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                user = getArguments().getParcelable(User.ARG);
            } else {
                user = null;
            }
        } else {
            user = savedInstanceState.getParcelable(User.ARG);
        }

        // Handle invalid state
        if (user == null) {
            // The dismissal is requested, but building continues below, so a dialog is still
            // returned and mUser stays null.
            dismiss();
        } else {
            mUser = user;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getDialogView())
        .setTitle(R.string.dialog_title_rating)
        .setPositiveButton(R.string.button_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnDialogFragmentInteractionListener listener = mListenerSoftReference.get();
                if (listener != null) {
                    float rate = mRatingBar.getRating();
                    // Trimmed comment, or null when the text is null or blank. For example, "
                    // nice  " becomes "nice" and "   " becomes null.
                    String comment = mCommentEditText.getText() == null || mCommentEditText.getText().toString().trim().isEmpty() ? null : mCommentEditText.getText().toString().trim();
                    listener.onRateApp(mUser, rate, comment);
                }
            }
        })
        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnDialogFragmentInteractionListener listener = mListenerSoftReference.get();
                if (listener != null) {
                    // Cancel reports only the User. No rating or comment is sent.
                    listener.onDismiss(mUser);
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under User.ARG, the same key onCreateDialog reads back.
        outState.putParcelable(User.ARG, mUser);
    }

    private View getDialogView() {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_rate_app, null);

        mRatingBar = dialogView.findViewById(R.id.fragment_dialog_rate_app_rating_bar);
        mCommentEditText = dialogView.findViewById(R.id.fragment_dialog_rate_app_comment_edit_text);

        return dialogView;
    }

    public OnDialogFragmentInteractionListener getListener() {
        return mListenerSoftReference.get();
    }
    /**
     * Each call replaces the reference. Passing null clears it, so button clicks are then ignored.
     */
    public void setListener(OnDialogFragmentInteractionListener listener) {
        mListenerSoftReference = new SoftReference<>(listener);
    }

    public interface OnDialogFragmentInteractionListener {
        void onRateApp(@NonNull User user, float rate, @Nullable String comment);
        void onDismiss(User user);
    }
}
