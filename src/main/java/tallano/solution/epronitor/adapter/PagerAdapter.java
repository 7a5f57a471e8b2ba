/*
 * Supplies a new fragment for each pager tab. Positions 0 to 3 map to TabFragment2, TabFragment1,
 * TabFragment3 and TabFragment4 in that order. The page count comes from the constructor, not from
 * the switch, and the FragmentStatePagerAdapter base calls getItem whenever a page must be built.
 */
package tallano.solution.epronitor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import tallano.solution.epronitor.fragment.TabFragment1;
import tallano.solution.epronitor.fragment.TabFragment2;
import tallano.solution.epronitor.fragment.TabFragment3;
import tallano.solution.epronitor.fragment.TabFragment4;

public class PagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            // Position 0 is TabFragment2 and position 1 is TabFragment1, so the first two tabs are
            // swapped against the class numbering.
            case 0:
                TabFragment2 tab2 = new TabFragment2();

                return tab2;
            case 1:
                TabFragment1 tab1 = new TabFragment1();

                return tab1;
            case 2:
                TabFragment3 tab3 = new TabFragment3();

                return tab3;
            case 3:
                TabFragment4 tab4 = new TabFragment4();

                return tab4;
            // Any position above 3 returns null.
            default:
                return fragment;
        }


    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
