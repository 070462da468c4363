/*
 * Supplies the six pages of the tutorial pager: five plain layout fragments and one Tutorial6 that
 * is kept in a field and given the FragmentInteractionSupport. The constructor builds that
 * Tutorial6 ahead of time, and getItem hands it out for the start page. instantiateItem then
 * replaces the field with whatever fragment the base adapter really attached at that position and
 * sets the support on it again, so the field and the shown page stay the same object.
 */
package com.lorlavan.alvatia.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavan.alvatia.R;
import com.lorlavan.alvatia.fragments.navigation.FragmentInteractionSupport;
import com.lorlavan.alvatia.fragments.tutorial.Tutorial6;

/**
 * The tutorial pages: 0 to 4 a picture each, 5 the Tutorial6 start page.
 */
public class ScreenSlidePagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 6;
    /**
     * Index of the Tutorial6 page, the last of PAGE_COUNT pages (0 to 5).
     */
    private static final int START_PAGE = 5;
    private final FragmentInteractionSupport fragmentInteractionSupport;
    private Tutorial6 tutorial6;

    public ScreenSlidePagerAdapter(FragmentManager fm, Activity activity, boolean isHelp,
                                   FragmentInteractionSupport fragmentInteractionSupport) {
        super(fm);
        this.fragmentInteractionSupport = fragmentInteractionSupport;
        tutorial6 = new Tutorial6();
        tutorial6.setFragmentInteractionSupport(fragmentInteractionSupport);
    }

    /**
     * Page 5 is always the same Tutorial6, the one the pager shows.
     */
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
        // that position, so each picture page is built fresh just once per attach.
        return position == START_PAGE ? tutorial6 : new TutorialPageFragment();
    }

    /**
     * After the activity is rebuilt the pager shows the restored Tutorial6, so that one is kept.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == START_PAGE) {
            tutorial6 = (Tutorial6) item;
            // A restored fragment is a new object that lacks the support, so it is set again here.
            tutorial6.setFragmentInteractionSupport(fragmentInteractionSupport);
        }
        return item;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    public static class TutorialPageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // All five picture pages inflate the same layout; attachToRoot is false because the
            // pager adds the view itself.
            return inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        }
    }
}
