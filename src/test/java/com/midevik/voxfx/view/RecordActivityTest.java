/*
 * Drives RecordActivity under Robolectric through launch, the rate prompt, recording, the menus,
 * the library button and back, and checks the views, logs, toasts, dialogs, files and started
 * activities that each path leaves. Queued AsyncTask work is collected in mTasks instead of
 * running, so each test decides when, and on which thread, a take's work runs. The shadowed
 * microphone plays a 441 Hz tone, and its first read blocks until mStopped opens. The two latches
 * let a test stop a take while that read is still in progress. After a task ends, idling the main
 * looper delivers its results to the UI.
 */
package com.midevik.voxfx.view;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calldorado.android.ui.SettingsActivity;
import com.google.android.gms.ads.AdView;
import com.kskkbys.rate.RateThisApp;
import com.midevik.voxfx.R;
import com.midevik.voxfx.VoxFx;
import com.midevik.voxfx.Wavs;
import com.midevik.voxfx.widget.VisualizerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /**
     * Length that every voice file must have after the stopped take in the three-voices test.
     */
    private static final int SAMPLES = 22050;
    private final List<Runnable> mTasks = new ArrayList<Runnable>();
    /**
     * Opened by the first microphone read, so a test knows the recorder is reading before it stops
     * the take.
     */
    private final CountDownLatch mReading = new CountDownLatch(1);
    /**
     * Holds that first read until the test opens it; with a count of one, every later read passes
     * at once.
     */
    private final CountDownLatch mStopped = new CountDownLatch(1);

    @Before
    public void setUp() {
        Wavs.folder();
        // The counter is static, so it is reset here; otherwise launches counted by an earlier
        // test would carry over.
        RateThisApp.mLaunchTimes = 0;
        // AsyncTask work is added to mTasks and not run; mTasks.remove(0) later takes the oldest
        // queued task.
        ShadowPausedAsyncTask.overrideExecutor(mTasks::add);
        // The microphone: a 441 Hz tone; the first read waits until the test has stopped the take.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                mReading.countDown();
                try {
                    mStopped.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // Each read fills exactly the requested size from the tone and reports all of it
                // as read.
                System.arraycopy(Wavs.sine(size, 441), 0, data, offset, size);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // Restores the default executor so later tests do not queue work into this test's list.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private RecordActivity start() {
        return Robolectric.buildActivity(RecordActivity.class).setup().get();
    }

    @Test
    public void startsFromTheLauncherWithItsViews() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(VoxFx.class.getPackage().getName());
        assertEquals(RecordActivity.class.getName(), launch.getComponent().getClassName());
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, launch).setup().get();

        assertTrue(activity.findViewById(R.id.ad_view) instanceof AdView);
        assertTrue(activity.findViewById(R.id.rec).isShown());
        assertTrue(activity.findViewById(R.id.visualizer) instanceof VisualizerView);
        assertTrue(activity.findViewById(R.id.act_record_settings_iv).isShown());
        TextView timer = activity.findViewById(R.id.record_timer);
        assertNotNull(timer.getTypeface());
        // One log line from the caller-ID stub shows the activity started it once, and the first
        // tracker hit must be the Go event for this screen.
        assertEquals(1, ShadowLog.getLogsForTag("Calldorado").size());
        String hit = ShadowLog.getLogsForTag("Tracker").get(0).msg;
        assertTrue(hit, hit.contains("category=RecordActivity") && hit.contains("action=Go"));
        // setUp set the counter to 0, and this launch counted one.
        assertEquals(1, RateThisApp.mLaunchTimes);
    }

    @Test
    public void theRateDialogShowsOnceEnoughLaunchesWereCounted() {
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Sets the counter to 9, so the launch counted by the next start() brings it to
        // LAUNCH_TIMES (10) and the prompt must show.
        RateThisApp.mLaunchTimes = RateThisApp.LAUNCH_TIMES - 1;
        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aTakeBecomesTheThreeVoicesAndOpensThePanel() throws Exception {
        RecordActivity activity = start();
        activity.findViewById(R.id.rec).performClick();
        // The recording task runs on its own thread because its first read blocks; run on the test
        // thread, it would hang before the stop click.
        Thread recording = new Thread(mTasks.remove(0));
        recording.start();
        // Waits until the recorder is inside that read, so the second click stops a take that has
        // really started.
        mReading.await();
        activity.findViewById(R.id.rec).performClick();
        // Releases the blocked read only after the stop click, so the stop is already recorded
        // when the read returns.
        mStopped.countDown();
        recording.join();
        // Runs whatever the finished task posted to the main thread before the progress dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog may still be showing while the voices are made, so this polls up to 200 times
        // at 50 ms (about 10 s) and idles the looper each time so completion can reach the UI.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        // The temporary take must be deleted, and each of the three voice files must hold SAMPLES
        // samples.
        assertFalse(new File(VoxFx.SOUNDS_DIRECTORY + VoxFx.SOUND_TEMPORARY).exists());
        for (String voice : new String[] {VoxFx.SOUND_NORMAL, VoxFx.SOUND_PITCHSHIFT, VoxFx.SOUND_HELL}) {
            assertEquals(voice, SAMPLES, Wavs.read(voice).length);
        }
        assertEquals(PanelActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyTakeShowsTheRecordingError() {
        RecordActivity activity = start();
        activity.findViewById(R.id.rec).performClick();
        activity.findViewById(R.id.rec).performClick();
        // Running the task on the test thread works only because both clicks came first; a read
        // here would block on mStopped, which this test never opens.
        mTasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Recording error", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMicrophoneFailureReleasesTheRecorderAndShowsTheError() {
        // Keeps the recorder that the provider was asked for, so its state can be checked after
        // the failure.
        AudioRecord[] microphone = new AudioRecord[1];
        ShadowAudioRecord.setSourceProvider(record -> {
            microphone[0] = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    throw new IllegalStateException("Microphone lost");
                }
            };
        });
        RecordActivity activity = start();
        activity.findViewById(R.id.rec).performClick();
        mTasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Microphone lost", ShadowToast.getTextOfLatestToast());
        // STATE_UNINITIALIZED after the failure shows that the recorder was released.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone[0].getState());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMenusOpenCallerIdSettingsAndTerms() {
        RecordActivity activity = start();
        activity.findViewById(R.id.act_record_settings_iv).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).getOnMenuItemClickListener()
                .onMenuItemClick(popup.getMenu().findItem(R.id.callerid)));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Resolving the intent checks that the settings screen is declared in the manifest.
        assertNotNull(activity.getPackageManager().resolveActivity(settings, 0));

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.terms)));
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse("http://ciamedia.com/general-terms-conditions/"), terms.getData());

        // An item the activity does not handle must return false and start nothing.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.rec)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theLibraryButtonOpensTheLibraryOrCancelsTheTake() {
        RecordActivity activity = start();
        activity.findViewById(R.id.save).performClick();
        assertEquals(MediaPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ImageButton rec = activity.findViewById(R.id.rec);
        rec.performClick();
        activity.findViewById(R.id.save).performClick();
        // A click while recording cancels the take instead: no screen opens, the button returns to
        // its record image and the loader stays hidden.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(R.drawable.record_btn_record, shadowOf(rec.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_loading).getVisibility());
        // The cancelled task must end here without a read, which would block on mStopped, and must
        // leave no progress dialog.
        mTasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backResetsTheRateCounterAndLeaves() {
        RecordActivity activity = start();
        RateThisApp.mLaunchTimes = 5;
        // Starting from 5 rather than the setUp value shows that back itself resets the counter.
        activity.onBackPressed();
        assertEquals(0, RateThisApp.mLaunchTimes);
        assertTrue(activity.isFinishing());
    }
}
