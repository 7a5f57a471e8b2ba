/*
 * Hosts a ViewPager whose pages come from PagerAdapter, built with a page count of four.
 */
package tallano.solution.epronitor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tallano.solution.epronitor.R;
import tallano.solution.epronitor.adapter.PagerAdapter;

/**
 * Pages through the four energy chart tabs.
 */
public class FragmentEnergyGraphs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_energy_graphs, container, false);
        ViewPager viewPager = v.findViewById(R.id.pager);
        // The child fragment manager ties the pages to this fragment, so they are managed along
        // with it and not with the activity.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), 4));
        return v;
    }
}
