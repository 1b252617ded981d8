/*
 * Base fragment that reports a screen view to Google Analytics each time it resumes. onCreate
 * binds EasyTracker to the application context and stores the simple class names of the concrete
 * fragment and its host activity. onResume sends these as a path of the form
 * /ActivityName/FragmentName, for example /TakeATourActivity/TakeATourFragment2.
 */
package za.velretro.com.Ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class TrackedFragment extends Fragment {
    private String activityName;
    private String fragmentName;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
        this.tracker = EasyTracker.getTracker();
        this.fragmentName = getClass().getSimpleName();
        this.activityName = getActivity().getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.tracker.sendView("/" + this.activityName + "/" + this.fragmentName);
    }
}
