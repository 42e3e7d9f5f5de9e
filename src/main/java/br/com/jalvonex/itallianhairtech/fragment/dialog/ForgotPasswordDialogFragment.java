/*
 * Shows an email prompt as an alert dialog and reports the outcome to a listener supplied by the
 * caller. onCreateDialog builds the dialog, and getDialogView inflates the input and attaches a
 * text watcher. onResume then fetches the positive button, which the dialog has by then, and sets
 * whether it is enabled. After that the watcher keeps Send enabled only while the text is a full
 * match for the platform email pattern. The listener lives in a plain field set after
 * construction, so a fragment the framework recreates has none.
 */
package br.com.jalvonex.itallianhairtech.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.jalvonex.itallianhairtech.R;

/**
 * Forgot password dialog.
 */
public class ForgotPasswordDialogFragment extends DialogFragment {

    // Dialog
    private AlertDialog mDialog;

    // Button
    private Button mPositiveButton;

    // Edit text
    private EditText mEditText;

    // Interaction
    private OnDialogInteractionListener mListener;

    public OnDialogInteractionListener getListener() {
        return mListener;
    }
    /**
     * Returns this so the call can be chained, as in newInstance().setListener(listener).
     */
    public ForgotPasswordDialogFragment setListener(OnDialogInteractionListener listener) {
        mListener = listener;

        return this;
    }

    public ForgotPasswordDialogFragment() {}

    public static ForgotPasswordDialogFragment newInstance() {

        ForgotPasswordDialogFragment fragment = new ForgotPasswordDialogFragment();

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Prepare dialog state
        prepareDialogState(savedInstanceState);

        // Create the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_forgot_password)
        .setView(getDialogView())
        .setPositiveButton(R.string.button_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Send passes the typed text untrimmed, or null when the editable is null. With no
                // listener the click only closes the dialog.
                if (mListener != null && mEditText.getText() != null) {
                    mListener.onPositiveInteraction(mEditText.getText().toString());
                } else if (mListener != null) {
                    mListener.onPositiveInteraction(null);
                }
            }
        })
        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onNegativeInteraction();
                }
            }
        });

        // Create dialog
        mDialog = builder.create();

        return mDialog;
    }

    @Override
    public void onResume() {
        // Until this runs, mPositiveButton is null and updatePositiveButtonStatus drops its
        // result, so any text typed or restored before the first resume is validated here instead.
        super.onResume();

        // Positive button reference
        mPositiveButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // Always validate its state, by the text watcher's rule: a valid email
        if (mEditText.getText() != null && mEditText.getText().toString().matches(Patterns.EMAIL_ADDRESS.pattern())) {
            mPositiveButton.setEnabled(true);
        } else {
            mPositiveButton.setEnabled(false);
        }
    }

    /**
     * Does nothing, so savedInstanceState has no effect on the dialog.
     */
    private void prepareDialogState(Bundle savedInstanceState) {}

    private View getDialogView() {
        // Inflated with a null parent because the AlertDialog hosts the view. The EditText
        // reference is kept for the click handler and for onResume.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_forgot_password, null);

        mEditText = dialogView.findViewById(R.id.fragment_dialog_forgot_password_edit_text);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updatePositiveButtonStatus();
            }
        });

        return dialogView;
    }

    private void updatePositiveButtonStatus() {
        boolean enabled = false;
        if (mEditText.getText() != null) {
            String input = mEditText.getText().toString();
            if (!input.isEmpty()) {
                if (input.matches(Patterns.EMAIL_ADDRESS.pattern())) {
                    enabled = true;
                }
            }
        }

        if (mPositiveButton != null) {
            mPositiveButton.setEnabled(enabled);
        }
    }

    /**
     * onPositiveInteraction receives the raw text, or null when none could be read.
     */
    public interface OnDialogInteractionListener {
        void onPositiveInteraction(@Nullable String email);
        void onNegativeInteraction();
    }
}
