/*
 * Frames the sign-in pages: a title bar with a back button, title and logo sits above a child
 * container that starts on SignInFragment. Child pages can change the bar through the public
 * setters, which need the views bound by onCreateView. The back button pops the child back stack,
 * and activity results are forwarded to the sign-in page.
 */
package com.lormebex.sdk.a.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.a.base.BasePassportFragment;
import com.lormebex.sdk.util.ResourceUtil;

public class SignContainerFragment extends BasePassportFragment {
    /**
     * Other fragments look this tag up to tell whether this container is already present.
     */
    public static final String CONTAINER_TAG = "sign_container";
    private ImageView backButton;
    private TextView titleView;
    private ImageView logoView;
    private SignInFragment contentFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_container"), container, false);

        backButton = (ImageView)layout.findViewById(ResourceUtil.getId(getActivity(), "btn_back"));
        titleView = (TextView)layout.findViewById(ResourceUtil.getId(getActivity(), "title"));
        logoView = (ImageView)layout.findViewById(ResourceUtil.getId(getActivity(), "log"));

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only pages pushed on the child manager; with none on its back stack,
                // nothing changes.
                getChildFragmentManager().popBackStack();
            }
        });

        // The first page is added only on a fresh start; after a restore the child manager brings
        // back its own fragments, and the sign-in page is found again by its tag.
        if (savedInstanceState == null) {
            contentFragment = new SignInFragment();
            getChildFragmentManager().beginTransaction().add(ResourceUtil.getId(getActivity(), "container"), contentFragment, "sign_in").commit();
        } else {
            contentFragment = (SignInFragment) getChildFragmentManager().findFragmentByTag("sign_in");
        }
    }

    /**
     * These setters work only after onCreateView has bound the views; before that, the fields are
     * null.
     */
    public void setBackButtonVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setLogoVisibility(int visibility) {
        logoView.setVisibility(visibility);
    }

    public void setLogoImageResource(int resId) {
        logoView.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Passes results to the sign-in page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // contentFragment is assigned in onActivityCreated, either as a new page or as the one
        // found by the sign_in tag.
        contentFragment.onActivityResult(requestCode, resultCode, data);
    }
}
