/*
 * Shows the sign-in screen inside a SignContainerFragment and sends each user action either to
 * PassportLoginManager or to a sibling screen. onCreate fetches the manager, onCreateView inflates
 * the layout, binds the widgets and hides the icons of disabled providers, and onActivityCreated,
 * which the fragment lifecycle runs after onCreateView, sets up the container header and attaches
 * click listeners to the bound widgets. Email sign-in is checked locally before the manager is
 * called. Sign-up and password change replace this screen in the container and push it on the back
 * stack. Activity results go to the manager first.
 */
package com.lormebex.sdk.a.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.passport.PassportCallback;
import com.lormebex.sdk.passport.PassportLoginManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.a.base.BasePassportFragment;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;

public class SignInFragment extends BasePassportFragment {
    private final static String TAG = "Gump Passport in SignInFragment";
    private EditText usernameInput;
    private EditText pwdInput;
    private Button loginButton;
    private Button signUpButton;
    private Button playButton;

    private ImageView vkLoginView;
    private ImageView fbLoginView;
    private ImageView glLoginView;
    private TextView modPwdView;

    /**
     * Obtained in onCreate and used by the click handlers and onActivityResult, so all of them
     * rely on onCreate having run first.
     */
    private PassportLoginManager passportManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GumpLog.error(TAG, "Feteched fbId:" + GumpSDK.FBID);
        passportManager = PassportLoginManager.getInstance(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the parent is always a SignContainerFragment. Sign-in shows no back
        // button and an empty title, and it shows the logo only when the settings ask for it.
        SignContainerFragment containerFragment = (SignContainerFragment) getParentFragment();
        containerFragment.setBackButtonVisibility(View.INVISIBLE);
        containerFragment.setTitle("");

        if (GumpSDK.getSettings().isShowLogo()) {
            containerFragment.setLogoVisibility(View.VISIBLE);
            containerFragment.setLogoImageResource(ResourceUtil.getDrawableId(getActivity(), "logo"));
        }

        // The username is filled in only when the last login was an email account, and the name
        // comes from the stored quick-login name.
        if (GumpPreference.getInstance(getActivity()).getLastLoginType() == GumpPreference.ACCOUNT_TYPE_REG) {
            String uname = GumpPreference.getInstance(getActivity()).getQuickUname();
            usernameInput.setText(uname + "");
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                String pwd = pwdInput.getText().toString();

                // The checks run in this order and stop at the first failure, each with its own
                // toast: a name shorter than 4 characters, then a name DeviceUtils does not accept
                // as an email, then a password outside 6 to 20 characters inclusive. For example,
                // "abc" fails the first check, and a valid email with a 21-character password
                // fails only the third.
                if (TextUtils.isEmpty(username) || username.length() < 4) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                } else if (!DeviceUtils.isValidEmail(username)) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();

                } else {
                    // Only input that passed all three checks reaches the manager, as an
                    // email-account login.
                    passportManager.login(getActivity(), GumpPreference.ACCOUNT_TYPE_REG, username, pwd);
                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a nested fragment, getFragmentManager returns the parent's child manager, so
                // the replace swaps screens inside the container's "container" view. The "login"
                // back-stack entry lets Back return to sign-in.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.addToBackStack("login");
                Fragment signUp = new SignUpFragment();
                transaction.replace(ResourceUtil.getId(getActivity(), "container"), signUp).commit();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick register ignores whatever is typed in the two fields.
                passportManager.quickRegister(getActivity());
            }
        });


        vkLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment itself is passed, not the activity. onActivityResult below offers
                // any result this fragment receives to the manager first.
                passportManager.loginWithVk(SignInFragment.this);
            }
        });

        fbLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no fb token is stored, or the stored one has expired, the fb dialog is
                // shown. Otherwise the stored token is used for a direct login. The dialog goes on
                // the manager that holds the container, not on the container's child manager, and
                // setRetainInstance keeps the dialog instance across a configuration change.
                if (FBAccessToken.getCurrentAccessToken() == null ||
                        FBAccessToken.getCurrentAccessToken().isExpired()) {
                    FacebookDialogFragment facebookDialogFragment = new FacebookDialogFragment();
                    facebookDialogFragment.setRetainInstance(true);
                    facebookDialogFragment.show(getParentFragment().getFragmentManager(),
                            "fb");
                } else {
                    passportManager.loginWithFacebook(new PassportCallback() {
                        @Override
                        public void onResult(boolean isSuccess, Object... objects) {
                            // The activity closes only on success with a first result of 0. The ==
                            // compares references, so it holds for an autoboxed 0, which is the
                            // same cached instance as Integer.valueOf(0). The null check covers a
                            // callback that arrives after the fragment is detached.
                            if (isSuccess && Integer.valueOf(0) == objects[0]) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }
                    });
                }
            }
        });

        glLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same flow as the fb icon, but with the Google token, the Google
                // dialog and the "google" tag.
                if (GoogleAccessToken.getCurrentAccessToken() == null ||
                        GoogleAccessToken.getCurrentAccessToken().isExpired()) {
                    GoogleDialogFragment googleDialogFragment = new GoogleDialogFragment();
                    googleDialogFragment.setRetainInstance(true);
                    googleDialogFragment.show(getParentFragment().getFragmentManager(),
                            "google");
                } else {
                    passportManager.loginWithGoogle(new PassportCallback() {
                        @Override
                        public void onResult(boolean isSuccess, Object... objects) {
                            if (isSuccess && Integer.valueOf(0) == objects[0]) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }
                    });
                }
            }
        });
        modPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.addToBackStack("login");
                ModPasswordFragment fragment = new ModPasswordFragment();
                // The flag is set before commit, so it is already on the new fragment when that
                // fragment builds its views.
                fragment.hideTitleBar=true;
                transaction.replace(ResourceUtil.getId(getActivity(), "container"), fragment).commit();

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each layout and view id is looked up by name at run time through ResourceUtil.
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "fragment_signin"), container, false);
        usernameInput = (EditText) root.findViewById(ResourceUtil.getId(getActivity(), "username"));
        pwdInput = (EditText) root.findViewById(ResourceUtil.getId(getActivity(), "pwd"));
        loginButton = (Button) root.findViewById(ResourceUtil.getId(getActivity(), "gump_login"));
        signUpButton = (Button) root.findViewById(ResourceUtil.getId(getActivity(), "gump_reg"));
        playButton = (Button) root.findViewById(ResourceUtil.getId(getActivity(), "play"));
        vkLoginView = (ImageView) root.findViewById(ResourceUtil.getId(getActivity(), "vk_login"));
        fbLoginView = (ImageView) root.findViewById(ResourceUtil.getId(getActivity(), "fb_login"));
        glLoginView = (ImageView) root.findViewById(ResourceUtil.getId(getActivity(), "gl_login"));
        modPwdView = (TextView) root.findViewById(ResourceUtil.getId(getActivity(), "mod_pwd"));

        ImageView orLineView = (ImageView) root.findViewById(ResourceUtil.getId(getActivity(), "or_line"));
        if (!GumpSDK.getSettings().isFbEnable()) {
            fbLoginView.setVisibility(View.GONE);
        }

        if (!GumpSDK.getSettings().isVkEnable()) {
            vkLoginView.setVisibility(View.GONE);
        }

        if (!GumpSDK.getSettings().isGoogleEnable()) {
            glLoginView.setVisibility(View.GONE);
        }

        // The divider is hidden only when fb, vk and Google are all disabled. If any one of them
        // is enabled, the divider stays.
        if (!GumpSDK.getSettings().isFbEnable() && !GumpSDK.getSettings().isVkEnable() && !GumpSDK.getSettings().isGoogleEnable()) {
            orLineView.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the manager has consumed the result. Only
        // otherwise does the default fragment handling run.
        if (!passportManager.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
