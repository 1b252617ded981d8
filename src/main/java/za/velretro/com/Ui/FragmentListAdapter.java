package za.velretro.com.Ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through a fixed list of fragments, one page each, in list order.
 */
public class FragmentListAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public FragmentListAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		super(fragmentManager);
		// The list is held, not copied. Its order is the page order and its size is the page
		// count.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The position runs from 0 to getCount() - 1.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
