/*
 * Drives the About screen's feedback and un-enrol flows under Robolectric against the stub server.
 * ScreenSupport.about registers a driver and opens About. ScreenSupport.runForResult presses a
 * button, runs the started screen through the given steps until it finishes, and returns its
 * result to the home screen, so each test checks both the child's result and what home shows next.
 * The feedback test reads what the stub server wrote to disk, and the empty-field test checks that
 * no service was started.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.DriveTestRunner;
import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.TestSteps;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.ui.home.FeedbackPopupFragment;
import com.priritra.mobilegateway.driveapp.ui.home.UnenrollPopupDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** Issue 10, jobs 5 and 6: feedback and un-enrolling from About, with the empty-field and refused branches. */
@RunWith(DriveTestRunner.class)
public class ScreenAboutTest {
    @Before
    public void setUp() {
        // Receivers left by earlier screens are dropped and the stub server reset, so every test
        // starts from the same server state.
        TestSteps.forgetLocalReceivers();
        stubserver.StubServer.start().reset();
    }

    @Test
    public void feedbackWithThreeStarsReachesTheServerAndAboutThanksTheDriver() throws Exception {
        // about() registers Alice and opens About before the form is used.
        SideMenuActivity home = ScreenSupport.about();
        FeedbackActivity form = ScreenSupport.runForResult(home, R.id.feedback, FeedbackActivity.class, f -> {
            ((TextView) f.findViewById(R.id.subject_field)).setText("Brakes");
            ((TextView) f.findViewById(R.id.message_field)).setText("Scores look right");
            f.findViewById(R.id.star3_button).performClick();
            f.findViewById(R.id.submit_button).performClick();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // A RESULT_OK feedback result makes home show FeedbackPopupFragment under the tag dialog.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof FeedbackPopupFragment);

        // The stub server stores the first feedback it receives as feedback/feedback_1.json in its
        // data dir; pump runs the started services until that file has content.
        File sent = new File(stubserver.StubServer.start().getDataDir(), "feedback/feedback_1.json");
        assertTrue(ScreenSupport.pump(() -> sent.length() > 0));
        // Spaces are stripped so the checks do not depend on how the JSON is laid out; the file
        // text is the assertion message on failure.
        String json = new String(Files.readAllBytes(sent.toPath()), "UTF-8").replace(" ", "");
        assertTrue(json, json.contains("\"subject\":\"Brakes\"") && json.contains("\"rating\":3"));
    }

    @Test
    public void anEmptySubjectOrMessageIsRefusedAndNothingIsSent() {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Drains the services started while the activity was set up, so the final assertNull sees
        // only what the submit clicks start.
        while (shadowOf(form.getApplication()).getNextStartedService() != null) {
            // what the app started on its own
        }
        ((TextView) form.findViewById(R.id.message_field)).setText("No subject");
        form.findViewById(R.id.submit_button).performClick();
        // The subject is checked before the message: with an empty subject the subject error shows
        // even though a message is filled in.
        assertEquals("Subject is too short", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((TextView) form.findViewById(R.id.subject_field)).setText("Subject");
        ((TextView) form.findViewById(R.id.message_field)).setText("");
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("Message is too short", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After both refusals the form stays open and no service was started, so nothing went to
        // the server.
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form.getApplication()).getNextStartedService());
    }

    @Test
    public void anAcceptedUnEnrolReturnsSuccessAndAboutShowsThePopup() {
        SideMenuActivity home = ScreenSupport.about();
        UnEnrollActivity screen = ScreenSupport.runForResult(home, R.id.unenroll, UnEnrollActivity.class,
                s -> s.findViewById(R.id.submit_button).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result intent flags success under e_k_ue_s, and home answers it with
        // UnenrollPopupDialog.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("e_k_ue_s", false));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof UnenrollPopupDialog);
    }

    @Test
    public void aRefusedUnEnrolMakesAboutShowAnErrorAndThePromptDialsTheCarrier() {
        SideMenuActivity home = ScreenSupport.about();
        stubserver.StubServer.start().reset(); // the server forgets Alice and refuses her un-enrol
        UnEnrollActivity screen = ScreenSupport.runForResult(home, R.id.unenroll, UnEnrollActivity.class, s -> {
            // The bottom bar opens a call prompt; its positive button, after the looper idles,
            // starts a dial intent to the configured carrier phone, which is taken off the queue
            // here before submitting.
            s.findViewById(R.id.bottom_bar).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent dial = shadowOf(s).getNextStartedActivity();
            assertEquals("tel:" + AppServices.getConfigurationApi().getCarrierPhone(), dial.getDataString());
            s.findViewById(R.id.submit_button).performClick();
        });
        // The default of true makes the check fail when the extra is missing, so only an explicit
        // false passes.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("e_k_ue_s", true));
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Home shows the refusal as an AlertDialog with this message that is still showing.
        assertEquals("Can't send request. Try later please.", shadowOf(error).getMessage().toString());
        assertTrue(error.isShowing());
    }
}
