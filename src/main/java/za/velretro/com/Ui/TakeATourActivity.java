/*
 * Runs the take-a-tour screen as five fragment slides in a ViewPager. onCreate instantiates
 * TakeATourFragment1 to TakeATourFragment5 in that order, records their count in the static
 * totalSlides and binds them through a FragmentListAdapter. The pager and the count are static so
 * that other classes can reach them.
 */
package za.velretro.com.Ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;
import java.util.Vector;

import za.velretro.com.R;

/**
 * Activity to load the viewpager and other tour related fragments
 **/
public class TakeATourActivity extends BaseActivity {
    private PagerAdapter pagerAdapter;
    /**
     * Static so that code outside the activity can reach the pager. It is replaced each time
     * onCreate runs.
     */
    static ViewPager tourPager;
    /**
     * Stays 0 until onCreate has run, and is 5 afterwards.
     */
    public static int totalSlides = 0;

    public static int getTotalNoOfSlides() {
        return totalSlides;
    }

    // to display Take a Tour slides
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentView(R.layout.viewpager_layout);
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, TakeATourFragment1.class.getName()));
        fragments.add(Fragment.instantiate(this, TakeATourFragment2.class.getName()));
        fragments.add(Fragment.instantiate(this, TakeATourFragment3.class.getName()));
        fragments.add(Fragment.instantiate(this, TakeATourFragment4.class.getName()));
        fragments.add(Fragment.instantiate(this, TakeATourFragment5.class.getName()));
        // Set from the list rather than a constant, so adding a slide above changes the count.
        totalSlides = fragments.size();

        this.pagerAdapter = new FragmentListAdapter(super.getSupportFragmentManager(), fragments);
        TakeATourActivity.tourPager = (ViewPager)super.findViewById(R.id.tour_pager);
        TakeATourActivity.tourPager.setAdapter(this.pagerAdapter);
    }

}
