package za.velretro.com.Ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.velretro.com.R;

@RunWith(RobolectricTestRunner.class)
public class ProgressSpinnerDialogTest {
    @Test
    public void inflatesItsLayoutFromTheResourcesApk() {
        Context context = RuntimeEnvironment.getApplication();
        ProgressSpinnerDialog dialog = new ProgressSpinnerDialog(context);
        assertNotNull(dialog.findViewById(R.id.progress_bar));
        assertEquals(ProgressBar.class, dialog.findViewById(R.id.progress_bar).getClass());
        assertEquals("Velretro Connect", context.getString(R.string.app_name));
    }
}
