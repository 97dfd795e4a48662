/*
 * Drives the welcome screen under Robolectric and checks both ways out of it. The continue button
 * starts IntroActivity, and setting that activity up with the captured intent makes it start
 * AuthUserActivity and finish at once. The Back key starts MainActivity instead. Either way, the
 * welcome-screen-seen flag in MainPreferences must be set by the time the next activity is
 * started.
 */
package ir.ixrito.banobatpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.ixrito.banobatpatient.authentication.JavaAuth.AuthUserActivity;
import ir.ixrito.banobatpatient.storage.MainPreferences;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void continueGoesThroughIntroToSignIn() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_continue).performClick();
        // getNextStartedActivity returns the intent the click started, so the same intent can be
        // used to build IntroActivity below.
        Intent intro = shadowOf(welcome).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(new MainPreferences(welcome).isWelcomeScreenSeen());

        // No input is simulated on the intro screen, so setup alone must lead it to start the
        // sign-in activity and finish.
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        assertEquals(AuthUserActivity.class.getName(), shadowOf(introActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(introActivity.isFinishing());
    }

    @Test
    public void backGoesToMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Here the flag is read through the application context rather than the activity.
        assertTrue(new MainPreferences(RuntimeEnvironment.getApplication()).isWelcomeScreenSeen());
    }
}
