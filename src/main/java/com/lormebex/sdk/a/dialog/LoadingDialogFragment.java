/*
 * Shows a progress dialog while PassportLoginManager runs a login, then reacts to its result. The
 * manager and the dialog are set up in onCreate. onActivityCreated starts the login with the
 * actionType argument and passes this fragment as the callback, so onResult either finishes the
 * activity or brings up the sign container.
 */
package com.lormebex.sdk.a.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.passport.PassportCallback;
import com.lormebex.sdk.passport.PassportLoginManager;

public class LoadingDialogFragment extends DialogFragment implements PassportCallback {

    private ProgressDialog progressDialog;
    private PassportLoginManager passportManager;

    
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        passportManager = PassportLoginManager.getInstance(getActivity());

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (progressDialog == null) {
            setShowsDialog(false);
        }

        return progressDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be set before the fragment is shown; getInt returns 0 when actionType is
        // missing.
        int actionType = getArguments().getInt("actionType");

        passportManager.dispatchLogin(this, actionType, this);
    }

    @Override
    public void onDestroyView() {

        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResult(boolean success, Object... results) {
        if (success) {
            dismiss();

            // Finishing requires results[0] to be the same Integer object as Integer.valueOf(0).
            // Any other value adds the sign container if it is not already present. A failed
            // result does nothing, so the dialog stays up.
            if (Integer.valueOf(0) == results[0]) {
                getActivity().finish();
            } else {
                if (getFragmentManager().findFragmentByTag(SignContainerFragment.CONTAINER_TAG) == null) {
                    SignContainerFragment signContainer = new SignContainerFragment();
                    getFragmentManager().beginTransaction()
                            .add(ResourceUtil.getId(getActivity(), "login_root"), signContainer, SignContainerFragment.CONTAINER_TAG)
                            .commit();
                }
            }
        }
    }
}
