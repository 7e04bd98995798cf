/*
 * Supplies the five intray pages to a view pager: getCount reports five pages, and getItem creates
 * a new fragment for each page index from 0 to 4.
 */
package com.e2e.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.e2e.ui.fragment.intray.ActFragment;
import com.e2e.ui.fragment.intray.AppRoveFragment;
import com.e2e.ui.fragment.intray.AssignFragment;
import com.e2e.ui.fragment.intray.PublishFragment;
import com.e2e.ui.fragment.intray.ReadFragment;

/**
 * The Class IntrayAdapter supplies the fragment for each page
 * of the intray.
 */
public class IntrayAdapter extends FragmentPagerAdapter {

    /**
     * Instantiates a new intray adapter.
     *
     * @param fm the fm
     */
    public IntrayAdapter(FragmentManager fm) {
        super(fm);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int i) {


        // Stays null for any index outside 0 to 4, so getItem returns null for such an index.
        Fragment fragment = null;

        // The case order fixes page order, e.g. index 2 always yields the ReadFragment page.
        switch (i) {

            case 0:
                fragment = new AppRoveFragment();
                break;

            case 1:
                fragment = new PublishFragment();
                break;

            case 2:
                fragment = new ReadFragment();
                break;

            case 3:
                fragment = new ActFragment();
                break;

            case 4:
                fragment = new AssignFragment();
                break;
        }

        return fragment;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Must equal the number of cases in getItem; a larger count would make getItem return null
        // for the extra pages.
        return 5;
    }




}
