/*
 * Checks MainActivity's tabs: the three bottom-navigation fragments are shown or hidden in place
 * and come back as a single set after recreation. A tab still switches when no network is
 * reported, and the home tab's two buttons move its ViewPager. Another test follows the toolbar
 * icon through login state and sex, which the activity reads again on each resume. Every test
 * builds its own activity. Fragments are read from the fragment manager by index: 0 is home, 1 is
 * the map and 2 is the library.
 */
package com.norvavik.recognitioncrops;

import static com.norvavik.recognitioncrops.TestSupport.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.norvavik.recognitioncrops.UserActivity.LoginActivity;
import com.norvavik.recognitioncrops.UserActivity.UserInformationActivity;
import com.norvavik.recognitioncrops.util.UserPrefs;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start and the home tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs create, start and resume, so views and fragments exist when it returns.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns true only when the fragment at index is visible and every other fragment is hidden.
     * For index 1 with fragment 0 also visible, i = 0 gives isHidden false equal to (0 == 1)
     * false, so the method returns false.
     */
    private static boolean shown(List<Fragment> fragments, int index) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).isHidden() == (i == index)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void startShowsHomeTabAndNavigationSwitchesTabs() {
        MainActivity activity = start();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(0) instanceof HomeTabFragment);
        assertTrue(shown(fragments, 0));

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_b);
        // executePendingTransactions applies the show/hide commit at once, before the hidden flags
        // are checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(fragments.get(1) instanceof FootprintMapFragment);
        assertTrue(shown(fragments, 1));
        navigation.setSelectedItemId(R.id.navigation_c);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(fragments, 2));
        navigation.setSelectedItemId(R.id.navigation_a);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(fragments, 0));
        // No toast appeared, so the network check stayed silent while a network was present.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedActivityKeepsOneSetOfTabsAndTheShownPages() throws Exception {
        // logIn registers a new user on the server and stores the login before the activity
        // starts.
        TestSupport.logIn(RuntimeEnvironment.getApplication(), "男");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btnTabright).performClick();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_c);
        // recreate saves state, destroys the activity and builds a new one. A count of 3 shows the
        // restored fragments were not joined by a second set, and the checks that follow show the
        // selected tab and pager page were kept.
        controller.recreate();
        MainActivity activity = controller.get();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertEquals(3, fragments.size());
        assertTrue(shown(fragments, 2));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
    }

    @Test
    public void withoutNetworkTheTabStillSwitchesWithAToast() {
        MainActivity activity = start();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check see no connection; the tab must still
        // switch.
        shadowOf(manager).setActiveNetworkInfo(null);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_c);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity.getSupportFragmentManager().getFragments(), 2));
    }

    @Test
    public void loginIconFollowsLoginStateAndSexAndOpensTheRightScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ImageView icon = activity.findViewById(R.id.tootlbar_right);
        // resId gives the drawable resource the icon was created from.
        assertEquals(R.drawable.login, resId(icon.getDrawable()));
        icon.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        UserPrefs.getInstance().saveLoginStatus(activity, true);
        UserPrefs.getInstance().saveUserSex(activity, "男");
        // The preferences change behind the activity, so pausing and resuming is what makes it
        // read them again and swap the icon.
        controller.pause().resume();
        assertEquals(R.drawable.logined_male, resId(icon.getDrawable()));
        UserPrefs.getInstance().saveUserSex(activity, "女");
        controller.pause().resume();
        assertEquals(R.drawable.logined_female, resId(icon.getDrawable()));
        icon.performClick();
        assertEquals(UserInformationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        UserPrefs.getInstance().saveLoginStatus(activity, false);
        controller.pause().resume();
        // After logout the icon goes back to the login drawable on the next resume.
        assertEquals(R.drawable.login, resId(icon.getDrawable()));
    }

    @Test
    public void tabButtonsMoveThePager() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.vPager);
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.btnTabright).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.btnTableft).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Neither button finishes the activity.
        assertFalse(activity.isFinishing());
    }
}
