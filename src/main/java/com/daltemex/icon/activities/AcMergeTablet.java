/*
 * Tablet variant of the merge flow, with no drawer. It installs a pager adapter for the tablet
 * step fragments, tells step one when a file is chosen, and lets step three refuse back
 * navigation. Its keyboard-mode methods set the same modes as the base class.
 */
package com.daltemex.icon.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Window;
import android.view.WindowManager;

import com.daltemex.icon.fragments.FrBaseStep3;
import com.daltemex.icon.fragments.FrMergeTabletStep1;
import com.daltemex.icon.fragments.FrMergeTabletStep2;
import com.daltemex.icon.fragments.FrMergeTabletStep3;

public class AcMergeTablet extends AcMergeBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instantiate a PagerAdapter.
        ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

        // The adapter is attached after super.onCreate has looked up mPager.
        mPager.setAdapter(mPagerAdapter);
    }
    
    @Override
    public void switchKeyboardModeToResize() {
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    
    @Override
    public void switchKeyboardModeToPan() {
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    
    @Override
    protected void afterFileSelected() {
        // The cast assumes step one is on screen when file selection returns.
        FrMergeTabletStep1 fr = (FrMergeTabletStep1) mPager.getAdapter().instantiateItem(mPager,
                mPager.getCurrentItem());
        fr.setPathToFile();
    }
    
    @Override
    public boolean canProcessBack() {
        // On the last page, the step-three fragment decides whether back may proceed; back on
        // other pages is always allowed.
        if (mPager.getCurrentItem() == 2) {
            FrBaseStep3 fr = (FrBaseStep3) mPager.getAdapter().instantiateItem(mPager,
                    mPager.getCurrentItem());

            return fr.canGoBack();
        }

        return true;
    }

    /**
     * A simple pager adapter that represents the three merge step fragments, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map to tablet step fragments in order; anything past 2 gives null, and
            // getCount stops the pager going that far.
            switch (position) {
                case 0:
                    return new FrMergeTabletStep1();
                case 1:
                    return new FrMergeTabletStep2();
                case 2:
                    return new FrMergeTabletStep3();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return AcMergeBase.number_of_pages;
        }
    }
}
