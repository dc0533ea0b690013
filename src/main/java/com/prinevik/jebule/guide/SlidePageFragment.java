/*
 * Shows one guide slide: an image whose resource id is passed to initial() before the view is
 * built, plus a skip label. Tapping skip clears the first-splash flag and leaves the guide,
 * opening the login screen or the home screen depending on login state.
 */
package com.prinevik.jebule.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevik.jebule.HomeActivity;
import com.prinevik.jebule.LoginActivity;
import com.prinevik.jebule.R;
import com.prinevik.jebule.utility.LoginManagerUtils;
import com.prinevik.jebule.utility.SPWristbandConfigInfo;

public class SlidePageFragment extends Fragment {
    int mImageId;
    ImageView mIvImageView;
    TextView mTextView;

    /**
     * Must run before onCreateView, because setUI reads mImageId when the view is inflated.
     */
    public void initial(int pImageId) {
        mImageId = pImageId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide, container,
                false);
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {
        mIvImageView = (ImageView) rootView.findViewById(R.id.ivImageView);
        mIvImageView.setImageResource(mImageId);
        
        mTextView = (TextView) rootView.findViewById(R.id.tvSkip);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity();
            }
        });
    }
    
    private void startNextActivity() {

        FragmentActivity context = getActivity();

        SPWristbandConfigInfo.setFirstSplashStartFlag(getActivity(),
                false);

        Intent intent = null;
        if (! LoginManagerUtils.isLogin(context)) {
            intent = new Intent(context, LoginActivity.class);
        } else {
            intent = new Intent(context, HomeActivity.class);
        }

        context.startActivity(intent);
        // Finishing the host activity removes the guide from the back stack, so Back from the next
        // screen does not return here.
        context.finish();
    }

    /**
     * Usable only after onCreateView, since mTextView is assigned in setUI; hiding uses GONE, so
     * the label takes no layout space, and disabling it blocks clicks as well.
     */
    public void setSkipVisible(boolean pVisible) {
        mTextView.setEnabled(pVisible);
        mTextView.setVisibility(pVisible ? View.VISIBLE : View.GONE);
    }
}
