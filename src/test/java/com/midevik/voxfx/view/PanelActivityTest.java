/*
 * Drives the recording panel, PanelActivity, under Robolectric. The tests cover the effect buttons
 * and their selected markers, the play button's image, the save dialog writing
 * recorded_<name>.wav, the help layer, back with its interstitial, and the library button. setUp
 * empties the sounds folder and builds the activity to resumed. click drains the main looper after
 * each tap, and waitUntil polls for work that finishes on other threads.
 */
package com.midevik.voxfx.view;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.midevik.voxfx.LegacyMediaProvider;
import com.midevik.voxfx.R;
import com.midevik.voxfx.VoxFx;
import com.midevik.voxfx.Wavs;
import com.midevik.voxfx.widget.Interstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanelActivityTest {
    /**
     * One second of samples at 44100 per second.
     */
    private static final int SAMPLES = 44100;
    private ActivityController<PanelActivity> mController;
    private PanelActivity mPanel;

    @Before
    public void setUp() throws Exception {
        Wavs.folder();
        mController = Robolectric.buildActivity(PanelActivity.class).setup();
        mPanel = mController.get();
    }

    private void click(int id) {
        mPanel.findViewById(id).performClick();
        // Runs the main-thread work posted by the click, so assertions see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int playImage() {
        return shadowOf(((ImageButton) mPanel.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks up to 200 times, 50 ms apart, for about ten seconds in all, idling the main looper
     * between checks. The final assertTrue makes a timeout fail the test.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theEffectsToggleTheirLedsAndPickTheVoicePlayed() throws Exception {
        // The order matters below: indexes 4 and 5, echo and reverb, are the only markers expected
        // lit at first.
        int[] leds = {R.id.button_effect_helium_selected, R.id.button_effect_tremolo_selected,
                R.id.button_effect_monster_selected, R.id.button_effect_flange_selected,
                R.id.button_effect_echo_selected, R.id.button_effect_reverb_selected};
        for (int i = 0; i < leds.length; i++) {
            assertEquals(i >= 4, mPanel.findViewById(leds[i]).getVisibility() == View.VISIBLE);
        }
        click(R.id.button_effect_tremolo);
        assertEquals(View.VISIBLE, mPanel.findViewById(R.id.button_effect_tremolo_selected).getVisibility());
        click(R.id.button_effect_tremolo);
        // Each effect button toggles its own marker.
        assertEquals(View.INVISIBLE, mPanel.findViewById(R.id.button_effect_tremolo_selected).getVisibility());
        click(R.id.button_effect_echo);
        // After echo is switched off, the activity is paused, stopped and restarted. Only reverb
        // may still be lit, so the selection must survive the restart.
        mController.pause().stop().restart().resume();
        for (int i = 0; i < leds.length; i++) {
            assertEquals(i == 5, mPanel.findViewById(leds[i]).getVisibility() == View.VISIBLE);
        }
        click(R.id.button_effect_echo);

        // Only the hell sound exists, so the monster choice is expected to find a file and start
        // playing, while helium below finds none.
        Wavs.write(VoxFx.SOUND_HELL, Wavs.sine(SAMPLES, 441));
        click(R.id.button_effect_monster);
        click(R.id.play);
        assertEquals(R.drawable.record_btn_stop, playImage());
        // Stops playback so the helium attempt starts from the play image.
        click(R.id.play);

        click(R.id.button_effect_helium);
        click(R.id.play);
        // With no file for the helium voice, a toast is expected and the button keeps the play
        // image.
        assertEquals("Cannot find the record", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.record_btn_play, playImage());
    }

    @Test
    public void playTurnsIntoStopUntilTappedOrEnded() throws Exception {
        Wavs.write(VoxFx.SOUND_NORMAL, Wavs.sine(SAMPLES, 441));
        click(R.id.play);
        assertEquals(R.drawable.record_btn_stop, playImage());
        click(R.id.play);
        // A second tap stops playback at once and restores the play image.
        assertEquals(R.drawable.record_btn_play, playImage());

        click(R.id.play);
        assertEquals(R.drawable.record_btn_stop, playImage());
        // The third playback is left to run out; the one-second sound must end and bring back the
        // play image within the wait.
        waitUntil(() -> playImage() == R.drawable.record_btn_play);
    }

    /**
     * Opens the save dialog by its fragment tag, types the name and confirms. An empty name is not
     * waited on, because the test expects a toast and no save.
     */
    private void save(String name) throws InterruptedException {
        click(R.id.save);
        View dialog = ((DialogFragment) mPanel.getSupportFragmentManager()
                .findFragmentByTag("fragment_save_dialog")).getView();
        ((EditText) dialog.findViewById(R.id.editTagRecord)).setText(name);
        dialog.findViewById(R.id.positiveButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        if (!name.isEmpty()) {
            waitUntil(() -> !progress.isShowing());
        }
    }

    @Test
    public void saveWritesTheTrackWithTheSelectedEffectsAndSpeed() throws Exception {
        short[] voice = Wavs.sine(SAMPLES, 441);
        Wavs.write(VoxFx.SOUND_NORMAL, voice);
        save("");
        assertEquals("Track name field is empty", ShadowToast.getTextOfLatestToast());
        // Only the normal sound may remain in the folder: nothing was saved.
        assertEquals(1, new File(VoxFx.SOUNDS_DIRECTORY).list().length);

        click(R.id.button_effect_echo);
        // Echo and reverb start selected, so these clicks leave no effect and the saved file must
        // equal the voice sample for sample.
        click(R.id.button_effect_reverb);
        save("plain");
        assertArrayEquals(voice, Wavs.read("recorded_plain.wav"));

        short[] clap = new short[SAMPLES];
        // A single impulse of 8000 at sample 100 makes the echo's delay and level easy to read.
        clap[100] = 8000;
        Wavs.write(VoxFx.SOUND_NORMAL, clap);
        click(R.id.button_effect_echo);
        save("echo");
        short[] echo = Wavs.read("recorded_echo.wav");
        assertEquals(0, echo[100 + 1557]);
        // 1557 samples after the clap is still silent, while a quarter second later, 11025
        // samples, holds 3600, or 45% of 8000, within 1.
        assertEquals(3600, echo[100 + SAMPLES / 4], 1);
        click(R.id.button_effect_echo);
        // Echo is switched off again and the voice restored, so the saves below start from the
        // sine.
        Wavs.write(VoxFx.SOUND_NORMAL, voice);

        click(R.id.button_effect_tremolo);
        save("tremolo");
        assertFalse(Arrays.equals(voice, Wavs.read("recorded_tremolo.wav")));

        ((SeekBar) mPanel.findViewById(R.id.frequency_bar)).setProgress(4);
        // Progress 4 is expected to give the same length as speed 10000 in the treatment test:
        // 44100 × 44100 / 54100 = 35948 samples. Tremolo stays selected but does not change the
        // length.
        save("test");
        assertEquals(SAMPLES * 44100 / 54100, Wavs.read("recorded_test.wav").length, 1);

        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        String test = new File(VoxFx.SOUNDS_DIRECTORY + "recorded_test.wav").getAbsolutePath();
        ContentValues entry = new ContentValues();
        entry.put(MediaStore.MediaColumns.DATA, test);
        Uri store = MediaStore.Audio.Media.getContentUriForPath(test);
        // Adds a media-store row for the existing recorded_test.wav, so the next save over that
        // name must remove it and rewrite the file.
        mPanel.getContentResolver().insert(store, entry);
        save("test");
        try (Cursor rows = mPanel.getContentResolver().query(store, null,
                MediaStore.MediaColumns.DATA + "=?", new String[] {test}, null)) {
            assertEquals(0, rows.getCount());
        }
        assertEquals(SAMPLES * 44100 / 54100, Wavs.read("recorded_test.wav").length, 1);
    }

    @Test
    public void helpShowsAndHidesAndBackLeavesWithAnInterstitialFromTheSecondTime() {
        View tuto = mPanel.findViewById(R.id.tuto_layout);
        click(R.id.help);
        assertTrue(tuto.isShown());
        click(R.id.tuto_button);
        assertFalse(tuto.isShown());

        click(R.id.help);
        mPanel.onBackPressed();
        // With the help layer open, the first back only hides it and does not leave.
        assertFalse(tuto.isShown());
        assertFalse(mPanel.isFinishing());
        mPanel.onBackPressed();
        assertTrue(mPanel.isFinishing());
        // Leaving for the first time is expected to create a file named first in the sounds
        // folder, with no interstitial logged.
        assertTrue(new File(VoxFx.SOUNDS_DIRECTORY + "first").exists());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        // The loaded ad is held in a static field, so init on a fresh Interstitial also serves the
        // next panel. The first file from the earlier exit is still there, because the folder is
        // emptied only in setUp.
        new Interstitial().init(mPanel);
        PanelActivity again = Robolectric.buildActivity(PanelActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // This time, leaving is expected to log exactly one entry under the InterstitialAd tag.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void theLibraryButtonOpensTheLibrary() {
        // The library button is expected to start MediaPlayerActivity.
        click(R.id.go_library);
        assertEquals(MediaPlayerActivity.class.getName(),
                shadowOf(mPanel).getNextStartedActivity().getComponent().getClassName());
    }
}
