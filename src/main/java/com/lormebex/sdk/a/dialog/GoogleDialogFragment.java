/*
 * Hosts the web sign-in dialog for the Google account type. onCreate builds a WebDialog unless one
 * was injected through setDialog, and gives it only a completion listener, with no error parser.
 * On error, the listener removes this fragment and makes sure a sign container is showing in
 * login_root. The lifecycle overrides re-lay out the dialog on configuration changes and stop a
 * retained instance's dialog from being dismissed when its view is destroyed.
 */
package com.lormebex.sdk.a.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.passport.AccessTokenException;
import com.lormebex.sdk.passport.WebDialog;

public class GoogleDialogFragment extends DialogFragment {
    private Dialog dialog;

    public static final String TAG = "GoogleDialogFragment";

    /**
     * Call this before onCreate to supply the dialog; otherwise one is built there.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        if (dialog == null) {
            dialog = new WebDialog.Builder(activity).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                @Override
                public void onComplete(Bundle values, AccessTokenException error) {
                    if (error != null) {
                        error.printStackTrace();


                        // An existing sign container is revealed by removing this fragment.
                        // Otherwise a new one tagged CONTAINER_TAG replaces login_root in the same
                        // commit.
                        if (getFragmentManager().findFragmentByTag(SignContainerFragment.CONTAINER_TAG) != null) {
                            getFragmentManager().beginTransaction()
                                    .remove(GoogleDialogFragment.this)
                                    .commit();
                        } else {
                            SignContainerFragment signContainer = new SignContainerFragment();
                            getFragmentManager().beginTransaction()
                                    .remove(GoogleDialogFragment.this)
                                    .replace(ResourceUtil.getId(getActivity(), "login_root"), signContainer, SignContainerFragment.CONTAINER_TAG)
                                    .commit();
                        }

                    }
                }
            }).create(GumpPreference.ACCOUNT_TYPE_GOOGLE);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without a dialog, showing as a dialog is turned off.
        if (dialog == null) {
            setShowsDialog(false);
        }

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (dialog instanceof WebDialog) {
            ((WebDialog) dialog).updateLayout();
        }
    }

    @Override
    public void onDestroyView() {

        // Clearing the dismiss message on a retained instance keeps the dialog alive when only the
        // view is destroyed.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
