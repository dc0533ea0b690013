/*
 * Runs the first-start guide as a swipeable pager with one SlidePageFragment per image in mImages;
 * the adapter builds each page on demand and hands it its image.
 */
package com.prinevik.jebule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.prinevik.jebule.guide.SlidePageFragment;
import com.prinevik.jebule.utility.StatusBarUtils;

/**
 * First-start guide: pages of SlidePageFragment; each slide's skip leaves the guide.
 */
public class GuideActivity extends FragmentActivity {
    /**
     * The page count and order come from this array, so adding a drawable here adds a page.
     */
    private final int[] mImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.transparent);
        setContentView(R.layout.activity_guide);
        ViewPager pager = (ViewPager) findViewById(R.id.vpGuide);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                SlidePageFragment fragment = new SlidePageFragment();
                // position stays below mImages.length because getCount returns that length.
                fragment.initial(mImages[position]);
                return fragment;
            }

            @Override
            public int getCount() {
                return mImages.length;
            }
        });
    }
}
