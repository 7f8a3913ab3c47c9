/*
 * Runs the email sign-up screen: it prefills the username from a device account, checks the input,
 * registers the account on the server and then logs in with the same credentials. submitSignUp
 * sends the registration request on a NetworkTask. When the server returns the success code, it
 * stores the login type, name and password in GumpPreference and calls autoLogin, which sends the
 * login request. A successful login sets GumpSDK.productId, reports the user to
 * GumpSDK.loginListener if one is set, and finishes the activity. A failed login pops back to the
 * previous screen. Each request needs a non-empty device id, or nothing is sent.
 */
package com.lormebex.sdk.a.dialog;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpConstants;
import com.lormebex.sdk.GumpConstants.ParamKeys;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetworkTask;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.parser.JsonParser;
import com.lormebex.sdk.a.base.BasePassportFragment;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;

import java.util.List;

import org.json.JSONObject;

public class SignUpFragment extends BasePassportFragment {
    private static final String TAG = "SignUpFragment";
    private EditText usernameInput;
    private EditText pwdInput;
    private Button signUpButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "fragment_signup"), container, false);
        usernameInput = (EditText) root.findViewById(ResourceUtil.getId(getActivity(), "username"));
        pwdInput = (EditText) root.findViewById(ResourceUtil.getId(getActivity(), "pwd"));
        signUpButton = (Button) root.findViewById(ResourceUtil.getId(getActivity(), "signup"));
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignUp();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The container switches to sub-screen mode: no logo, a back button and the sign-up title.
        // pickAccount runs here, after onCreateView has bound usernameInput, which fillAccount
        // writes to.
        SignContainerFragment containerFragment = (SignContainerFragment) getParentFragment();
        containerFragment.setLogoVisibility(View.GONE);
        containerFragment.setBackButtonVisibility(View.VISIBLE);
        containerFragment.setTitle(ResourceUtil.getString(getActivity(), "signup"));
        pickAccount();
        trackPageView(getClass().getName());
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * With no accounts, or a null list, nothing happens. With exactly one account, its name is
     * filled in directly. With several, a list dialog of account names appears, and the picked
     * index maps back to the same position in accounts. For example, two accounts give a two-item
     * list, and tapping the second fills in accounts.get(1).
     */
    private void pickAccount() {
        final List<Account> accounts = DeviceUtils.getAccounts(getActivity());
        if (accounts == null || accounts.isEmpty()) {
            return;
        }

        if (accounts.size() == 1) {
            fillAccount(accounts.get(0));
        } else {
            String[] items = new String[accounts.size()];
            for (int i = 0; i < accounts.size(); i++) {
                items[i] = accounts.get(i).name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fillAccount(accounts.get(which));
                }
            });
            AlertDialog alert = builder.create();
            // A tap outside the list does not close it.
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }
    }

    /**
     * Puts the account name into the username field and moves focus to the password field, which
     * is the next thing to type.
     */
    private void fillAccount(Account account) {
        usernameInput.setText(account.name);
        pwdInput.requestFocus();
    }

    private void submitSignUp() {
        // These are final so the anonymous NetworkTask can read them on its background thread and
        // pass them on to autoLogin later.
        final String username = usernameInput.getText().toString();
        final String pwd = pwdInput.getText().toString();
        // The checks and their order match the sign-in screen: a name of at least 4 characters,
        // then a valid email, then a password of 6 to 20 characters. Only the first failing check
        // shows its toast, and no request is made.
        if (TextUtils.isEmpty(username) || username.length() < 4) {
            Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
        } else if (!DeviceUtils.isValidEmail(username)) {
            Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
            Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
        } else {
            trackSubmit("sign");
            new NetworkTask<ApiResponse>(getActivity()) {
                @Override
                protected ApiResponse doInBackground(Void... args) {
                    DefaultRestClient client = DefaultRestClient.createDefaultClient();
                    final String deviceId = DeviceUtils.getDeviceId(SignUpFragment.this.getActivity());
                    // An empty device id makes the task return null, which onPostExecute ignores,
                    // so the user sees no message.
                    if (TextUtils.isEmpty(deviceId)) {
                        return null;
                    }
                    return client.path(GumpConstants.GUMP_REG_PATH)
                            .param(ParamKeys.KEY_DEVICE_ID, deviceId)
                            .param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
                            .param("appkey", GumpSDK.appKey)
                            .param(ParamKeys.KEY_EMAIL, username)
                            .param(ParamKeys.KEY_PASSWD, pwd)
                            .execute();
                }

                @Override
                protected void onPostExecute(ApiResponse result) {
                    super.onPostExecute(result);
                    // A null response or a null body is dropped without a message. Code 100000
                    // means registered, 100011 shows the user-exists toast, and any other code
                    // shows the generic failure toast.
                    if (result != null) {
                        // the body carries the session key, so it is not logged
                        GumpLog.error(TAG, "/gump/reg.do response received");
                        final JSONObject jsonObject = (JSONObject) result.getData();
                        if (jsonObject != null) {
                            int code = jsonObject.optInt("code");
                            if (code == 100000) {
                                final LoginResult loginResult = JsonParser.parseLoginResult(jsonObject);
                                // The preferences are written before autoLogin runs, so the
                                // quick-login name and password stay stored even if the login that
                                // follows fails. They are written again when that login succeeds.
                                if (loginResult != null) {
                                    GumpSDK.productId = loginResult.uid;
                                    GumpPreference.getInstance(SignUpFragment.this.getActivity()).setLoginType(GumpPreference.ACCOUNT_TYPE_REG);
                                    GumpPreference.getInstance(SignUpFragment.this.getActivity()).setLastLoginType(GumpPreference.ACCOUNT_TYPE_REG);
                                    GumpPreference.getInstance(SignUpFragment.this.getActivity()).setQuickUname(username);
                                    GumpPreference.getInstance(SignUpFragment.this.getActivity()).setQuickPwd(pwd);
                                    trackSubmitSuccess("sign");
                                    // The login reuses the typed name and password. The uid from
                                    // the registration reply is kept only in GumpSDK.productId.
                                    autoLogin(username, pwd);
                                }
                            } else if (code == 100011) {
                                Toast.makeText(SignUpFragment.this.getActivity(), ResourceUtil.getString(SignUpFragment.this.getActivity(), "illegal_user_exist"), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(SignUpFragment.this.getActivity(), ResourceUtil.getString(SignUpFragment.this.getActivity(), "signup_fail"), Toast.LENGTH_SHORT).show();
                            }

                        }


                    }
                }
            }.executeIfNetOk();
        }
    }


    private void autoLogin(final String username, final String pwd) {
        trackSubmit("login");
        new NetworkTask<ApiResponse>(getActivity()) {
            @Override
            protected ApiResponse doInBackground(Void... args) {
                DefaultRestClient client = DefaultRestClient.createDefaultClient();
                final String deviceId = DeviceUtils.getDeviceId(SignUpFragment.this.getActivity());
                if (TextUtils.isEmpty(deviceId)) {
                    return null;
                }
                // The login request sends the same fields as registration, plus platformId "1".
                return client.path(GumpConstants.GUMP_LOGIN_PATH)
                        .param(ParamKeys.KEY_DEVICE_ID, deviceId)
                        .param(ParamKeys.KEY_APP_ID, GumpSDK.appId)
                        .param("appkey", GumpSDK.appKey)
                        .param(ParamKeys.KEY_EMAIL, username)
                        .param(ParamKeys.KEY_PASSWD, pwd)
                        .param("platformId", "1")
                        .execute();
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                super.onPostExecute(result);
                if (result != null) {
                    // the body carries the session key, so it is not logged
                    GumpLog.error(TAG, "/gump/login.do response received");
                    final JSONObject jsonObject = (JSONObject) result.getData();
                    // A missing body becomes code 0, so it lands in the failure branch like any
                    // code other than 100000. A null response does nothing at all.
                    int code = jsonObject == null ? 0 : jsonObject.optInt("code");
                    if (code == 100000) {
                        final LoginResult loginResult = JsonParser.parseLoginResult(jsonObject);
                        // If a body has code 100000 but parseLoginResult returns null, the screen
                        // stays open and no message is shown.
                        if (loginResult != null) {
                            GumpSDK.productId = loginResult.uid;
                            GumpPreference.getInstance(SignUpFragment.this.getActivity()).setLoginType(GumpPreference.ACCOUNT_TYPE_REG);
                            GumpPreference.getInstance(SignUpFragment.this.getActivity()).setLastLoginType(GumpPreference.ACCOUNT_TYPE_REG);
                            GumpPreference.getInstance(SignUpFragment.this.getActivity()).setQuickUname(username);
                            GumpPreference.getInstance(SignUpFragment.this.getActivity()).setQuickPwd(pwd);
                            trackSubmitSuccess("login");
                            // The listener is optional. When it is set, it gets a user built from
                            // this reply's session key and uid, with the email account type.
                            if (GumpSDK.loginListener != null) {
                                GumpUser user=new GumpUser();
                                user.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
                                user.setSessionKey(loginResult.sessionKey);
                                user.setUid(loginResult.uid);
                                GumpSDK.loginListener.onLoginSuccess(user);
                            }
                            SignUpFragment.this.getActivity().finish();
                            Toast.makeText(SignUpFragment.this.getActivity(), ResourceUtil.getString(SignUpFragment.this.getActivity(), "signup_success"), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        // On failure the sign-up screen is popped, which returns to the screen
                        // that pushed it; sign-in pushes it under "login". With an empty back
                        // stack, the screen stays.
                        if (SignUpFragment.this.getFragmentManager().getBackStackEntryCount() > 0) {
                            SignUpFragment.this.getFragmentManager().popBackStack();
                        }

                    }
                }
            }
        }.executeIfNetOk();
    }
}
