package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import za.velretro.com.R;

/** Help and the legal texts that the bundled profile brings, on a new user's app (a class of its own: the app's start). */
@RunWith(RobolectricTestRunner.class)
public class HelpAndLegalTest {
    /** The menu offers the profile's help, which lists its questions; About opens the legal texts,
     *  terms first, and the privacy policy on its button. */
    @Test
    public void helpAndLegalShowTheProfilesTexts() throws Exception {
        StubServer.start();
        MainDashboardActivity dashboard = ScreensTestSupport.activatedDashboard();
        HelpActivity help = ScreensTestSupport.next(chooseFromMenu(dashboard, R.string.option_help), HelpActivity.class);
        ListView questions = (ListView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, questions.getAdapter().getCount());
        assertEquals("How do I connect to a hotspot?", ((TextView) questions.getAdapter().getView(0, null, questions)
                .findViewById(R.id.question)).getText().toString());

        AboutActivity about = ScreensTestSupport.next(chooseFromMenu(dashboard, R.string.option_about), AboutActivity.class);
        View legalButton = about.findViewById(R.id.btn_legal_information);
        assertEquals(View.VISIBLE, legalButton.getVisibility());
        legalButton.performClick();
        LegalActivity legal = ScreensTestSupport.next(about, LegalActivity.class);
        assertEquals(2, ((LinearLayout) legal.findViewById(R.id.privacy_policy_layout)).getChildCount());
        assertTrue(shadowOf(legal.webView).getLastLoadedUrl().endsWith("/TermsOfUse.html"));
        legal.findViewById(R.id.btnPrivacy).performClick();
        assertTrue(shadowOf(legal.webView).getLastLoadedUrl().endsWith("/PrivacyPolicy.html"));
    }

    /** Opens the action bar's menu and chooses the item with the given text. */
    private static MainDashboardActivity chooseFromMenu(MainDashboardActivity screen, int item) {
        screen.findViewById(R.id.settings_button).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(screen.getString(item)));
        return screen;
    }
}
