/*
 * Hosts the web sign-in dialog for the Facebook account type and turns redirect URLs into login
 * errors. onCreate builds a WebDialog unless one was injected through setDialog. That dialog gets
 * an error parser, which reads error fields from the query and fragment of URLs under the SDK base
 * URL, and a completion listener. On error, the listener removes this fragment and makes sure a
 * sign container is showing in login_root. onCreateDialog hands the dialog to the framework, and
 * the lifecycle overrides keep its layout and dismissal in step with configuration changes and
 * retained instances.
 */
package com.lormebex.sdk.a.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lormebex.sdk.GumpConstants;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.passport.AccessTokenException;
import com.lormebex.sdk.passport.WebDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FacebookDialogFragment extends DialogFragment {

    private static final String TAG = "FacebookDialogFragment";

    /**
     * An error code with this value is treated the same as an access denial.
     */
    private static final int CANCELLED_ERROR_CODE = 4201;
    private Dialog dialog;
    /**
     * A dialog set here before onCreate is used as it is, and no WebDialog is built.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        if (dialog == null) {
            dialog = new WebDialog.Builder(activity).setErrorParser(new WebDialog.ErrorParser() {
                @Override
                public Exception parseError(String url) {
                    // URLs outside the base URL are not inspected and yield no error.
                    if (url.startsWith(GumpConstants.getBaseUrl())) {
                        Bundle values = parseResponseUrl(url);
                        AccessTokenException exception = null;
                        // Each field falls back through other key names: error, then error_type
                        // for the type; error_msg, then error_message, then error_description for
                        // the message.
                        String errorType = values.getString("error");
                        if (errorType == null) {
                            errorType = values.getString("error_type");
                        }
                        String errorMessage = values.getString("error_msg");
                        if (errorMessage == null) {
                            errorMessage = values.getString("error_message");
                        }
                        if (errorMessage == null) {
                            errorMessage = values.getString("error_description");
                        }
                        String errorCodeString = values.getString("error_code");
                        // -1 marks a missing or unparseable code; for example, error_code=abc ends
                        // up as -1.
                        int errorCode = -1;
                        if (!TextUtils.isEmpty(errorCodeString)) {
                            try {
                                errorCode = Integer.parseInt(errorCodeString);
                            } catch (NumberFormatException ex) {
                                errorCode = -1;
                            }
                        }

                        // No type, no message and no code means the URL is not an error, so null
                        // is returned. Example: error_code=4201 alone skips this branch and
                        // reaches the 4201 check, which gives an access-denied exception.
                        if (TextUtils.isEmpty(errorType) && TextUtils.isEmpty(errorMessage)
                                && errorCode == -1) {
                            return null;
                        } else if (errorType != null
                                && (errorType.equals("access_denied")
                                || errorType.equals("OAuthAccessDeniedException"))) {
                            exception = new AccessTokenException(AccessTokenException.TYPE_ACCESS_DENIED);
                        } else if (errorCode == CANCELLED_ERROR_CODE) {
                            exception = new AccessTokenException(AccessTokenException.TYPE_ACCESS_DENIED);
                        } else {
                            // Any other error keeps the message, which may be null, and is typed
                            // TYPE_OTHER.
                            exception = new AccessTokenException(errorMessage);
                            exception.setType(AccessTokenException.TYPE_OTHER);
                        }

                        return exception;
                    }

                    return null;
                }
            }).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                @Override
                public void onComplete(Bundle values, AccessTokenException error) {
                    // Only errors are handled; a completion without an error does nothing here.
                    if (error != null) {
                        error.printStackTrace();


                        // If a sign container is already present, removing this fragment reveals
                        // it. Otherwise a new one is put in login_root under CONTAINER_TAG in the
                        // same transaction.
                        if (getFragmentManager().findFragmentByTag(SignContainerFragment.CONTAINER_TAG) != null) {
                            getFragmentManager().beginTransaction()
                                    .remove(FacebookDialogFragment.this)
                                    .commit();
                        } else {
                            SignContainerFragment signContainer = new SignContainerFragment();
                            getFragmentManager().beginTransaction()
                                    .remove(FacebookDialogFragment.this)
                                    .replace(ResourceUtil.getId(getActivity(), "login_root"), signContainer, SignContainerFragment.CONTAINER_TAG)
                                    .commit();
                        }

                    }
                }
            }).create(GumpPreference.ACCOUNT_TYPE_FB);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without a dialog, the fragment is switched off as a dialog before null is returned.
        if (dialog == null) {
            setShowsDialog(false);
        }

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a WebDialog can re-lay itself out after a rotation or other configuration change.
        if (dialog instanceof WebDialog) {
            ((WebDialog) dialog).updateLayout();
        }
    }

    @Override
    public void onDestroyView() {

        // For a retained fragment, clearing the dismiss message keeps the dialog from being
        // dismissed when only the view is torn down.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Query and fragment parameters are merged into one Bundle. A key present in both takes the
     * fragment's value, because that one is added last.
     */
    protected Bundle parseResponseUrl(String url) {
        Uri uri = Uri.parse(url);

        Bundle params = parseQueryParams(uri.getQuery());
        params.putAll(parseQueryParams(uri.getFragment()));

        return params;
    }

    public Bundle parseQueryParams(String queryString) {
        Bundle params = new Bundle();

        // Null or empty input gives an empty Bundle.
        if (!TextUtils.isEmpty(queryString)) {
            String[] array = queryString.split("&");
            for (String parameter : array) {
                // A pair is split on every =, so a=b=c has three parts and is dropped. Both a= and
                // a alone have one part and map a to an empty string. Later duplicate keys
                // overwrite earlier ones.
                String[] keyValue = parameter.split("=");

                try {
                    if (keyValue.length == 2) {
                        params.putString(
                                URLDecoder.decode(keyValue[0], "UTF-8"),
                                URLDecoder.decode(keyValue[1], "UTF-8"));
                    } else if (keyValue.length == 1) {
                        params.putString(URLDecoder.decode(keyValue[0], "UTF-8"), "");
                    }
                } catch (UnsupportedEncodingException e) {
                    GumpLog.log(TAG, e.getMessage());
                }
            }
        }

        return params;
    }

}
