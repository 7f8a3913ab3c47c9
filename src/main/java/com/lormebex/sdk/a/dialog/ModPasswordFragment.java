/*
 * Lets a user change a password using the old one, or reset it with only a new one, for an e-mail
 * account. onCreateView inflates the layout and binds the fields. onActivityCreated runs after it,
 * fills in the saved user name and attaches the button listeners. Each button validates input
 * locally and calls PassportLoginManager with this fragment as the callback only when every check
 * passes. onResult then goes back or to a new sign container, depending on hideTitleBar.
 */
package com.lormebex.sdk.a.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.a.base.BasePassportFragment;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.passport.PassportCallback;
import com.lormebex.sdk.passport.PassportLoginManager;

public class ModPasswordFragment extends BasePassportFragment implements PassportCallback {
    private EditText usernameInput;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private Button submitButton;
    private Button resetButton;
    private View titleBar;
    
    /**
     * When true, the title bar is hidden and a success pops the back stack. It must be set before
     * onActivityCreated to affect the title bar.
     */
    public boolean hideTitleBar = false;
    
    @Override
    public void onActivityCreated(@Nullable final Bundle bundle) {
        super.onActivityCreated(bundle);

        // e-mail account: prefill its user name
        if (GumpPreference.getInstance(getActivity()).getLoginType() == GumpPreference.ACCOUNT_TYPE_REG) {
            String username = GumpPreference.getInstance(getActivity()).getQuickUname();
            usernameInput.setText(username);
        }

        // Relies on titleBar having been bound in onCreateView, which runs before this method.
        titleBar.setVisibility(hideTitleBar ? View.GONE : View.VISIBLE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                String oldPassword = oldPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();

                // The checks run in order and stop at the first failure, each with its own toast.
                // For example, abc has three characters and fails the length test before the
                // e-mail test is reached.
                if (TextUtils.isEmpty(username) || username.length() < 4) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!DeviceUtils.isValidEmail(username)) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both passwords must pass the 6 to 20 character rule.
                if (!isValidPassword(oldPassword) || !isValidPassword(newPassword)) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }

                PassportLoginManager.getInstance(getActivity()).changePassword(getActivity(), username, oldPassword, newPassword, ModPasswordFragment.this);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();

                // Reset skips the old password and checks only the user name and the new password.
                if (TextUtils.isEmpty(username) || username.length() < 4) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!DeviceUtils.isValidEmail(username)) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isValidPassword(newPassword)) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }

                PassportLoginManager.getInstance(getActivity()).resetPassword(getActivity(), username, newPassword, ModPasswordFragment.this);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_mod_password"), container, false);

        usernameInput = (EditText)layout.findViewById(ResourceUtil.getId(getActivity(), "username"));
        oldPasswordInput = (EditText)layout.findViewById(ResourceUtil.getId(getActivity(), "old_pwd"));
        newPasswordInput = (EditText)layout.findViewById(ResourceUtil.getId(getActivity(), "new_pwd"));
        submitButton = (Button)layout.findViewById(ResourceUtil.getId(getActivity(), "submit"));
        resetButton = (Button)layout.findViewById(ResourceUtil.getId(getActivity(), "reset"));
        titleBar = layout.findViewById(ResourceUtil.getId(getActivity(), "title_bar"));

        // The back button inside the title bar is always hidden on this screen.
        titleBar.findViewById(ResourceUtil.getId(getActivity(), "btn_back")).setVisibility(View.GONE);

        return layout;
    }

    /**
     * Only length is checked, 6 to 20 characters inclusive: 12345 fails, while any 20-character
     * string passes.
     */
    private boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        if (password.length() < 6 || password.length() > 20) {
            return false;
        }

        return true;
    }

    @Override
    public void onResult(boolean success, Object... results) {
        // A failure does nothing here and leaves the form as it is. With hideTitleBar set, a
        // success pops the back stack; otherwise a new sign container replaces login_root under
        // CONTAINER_TAG.
        if (success) {
            if (hideTitleBar) {
                getFragmentManager().popBackStack();
            }  else {
                getFragmentManager().beginTransaction()
                    .replace(ResourceUtil.getId(getActivity(), "login_root"),  new SignContainerFragment(), SignContainerFragment.CONTAINER_TAG)
                    .commit();
            }
        }
    }
}
