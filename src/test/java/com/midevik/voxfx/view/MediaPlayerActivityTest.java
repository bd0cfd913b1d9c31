/*
 * Drives the library screen, MediaPlayerActivity, under Robolectric. setUp fills the sounds folder
 * with two recorded_ files and the normal sound, and holds AsyncTask work in mTasks instead of
 * running it. It then builds the activity, runs the first held task and drains the main looper,
 * after which the list shows the tracks. Tests fetch rows by track name, click their buttons, and
 * check drawables, visibility, files, started intents, media-store rows and toasts.
 */
package com.midevik.voxfx.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midevik.voxfx.LegacyMediaProvider;
import com.midevik.voxfx.R;
import com.midevik.voxfx.VoxFx;
import com.midevik.voxfx.Wavs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
    /**
     * Runnables handed to AsyncTask's executor wait here until a test runs them, so each test
     * chooses when background work happens.
     */
    private final List<Runnable> mTasks = new ArrayList<Runnable>();
    private MediaPlayerActivity mLibrary;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        Wavs.folder();
        Wavs.write("recorded_one.wav", Wavs.sine(44100 * 2, 441));
        Wavs.write("recorded_two.wav", Wavs.sine(100, 441));
        Wavs.write(VoxFx.SOUND_NORMAL, Wavs.sine(100, 441));
        // Reset in tearDown, so the held executor does not leak into other test classes.
        ShadowPausedAsyncTask.overrideExecutor(mTasks::add);
        mLibrary = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
        // remove(0) takes the task the activity queued while it was set up, leaving mTasks empty
        // for the tests. If nothing was queued, it throws IndexOutOfBoundsException.
        mTasks.remove(0).run();
        // Runs the main-thread work the task posted, so the list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        mList = mLibrary.findViewById(R.id.list_sounds);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Each row's view, made once per position as the list makes them, by track name. */
    private Map<String, View> rows() {
        Map<String, View> rows = new HashMap<String, View>();
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            // A null convertView makes a fresh view on each call, so every rows() call returns new
            // views. A test that clicks and then checks must keep one map, and duplicate names
            // keep only the last row.
            View row = mList.getAdapter().getView(i, null, mList);
            rows.put(((TextView) row.findViewById(R.id.track_name_text)).getText().toString(), row);
        }
        return rows;
    }

    private static int image(View row, int id) {
        return shadowOf(((ImageButton) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheRecordedTracksWithTheirDurations() throws Exception {
        // Only the two recorded_ files are expected as rows; the normal sound is not listed.
        assertEquals(2, mList.getAdapter().getCount());
        // 88200 samples make two seconds, shown as 00:02.
        assertEquals("00:02", ((TextView) rows().get("one").findViewById(R.id.track_duration_text)).getText());
        ImageView theme = mLibrary.findViewById(R.id.image_theme);
        // Any one of the six effect banners is accepted as the theme image.
        assertTrue(Arrays.asList(R.drawable.library_bg_echo_top, R.drawable.library_bg_flange_top,
                R.drawable.library_bg_helium_top, R.drawable.library_bg_monster_top,
                R.drawable.library_bg_reverb_top, R.drawable.library_bg_tremolo_top)
                .contains(shadowOf(theme.getDrawable()).getCreatedFromResId()));

        // A file named in the track_1_ form is expected to be listed as old and to end up stored
        // as recorded_old.wav.
        Wavs.write("track_1_old.wav", Wavs.sine(44100 * 2, 441));
        MediaPlayerActivity again = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
        // setUp already took the first activity's task, so index 0 is the one queued by the second
        // activity.
        mTasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        mList = again.findViewById(R.id.list_sounds);
        assertEquals(3, mList.getAdapter().getCount());
        assertEquals("00:02", ((TextView) rows().get("old").findViewById(R.id.track_duration_text)).getText());
        assertTrue(new File(VoxFx.SOUNDS_DIRECTORY + "recorded_old.wav").exists());
    }

    @Test
    public void playStreamsTheFileAndStops() throws Exception {
        View one = rows().get("one");
        View two = rows().get("two");
        one.findViewById(R.id.track_play_button).performClick();
        // While a track plays, its button shows the stop image and its circle is visible; a second
        // click restores the play image and hides the circle.
        assertEquals(R.drawable.library_stop_active_btn, image(one, R.id.track_play_button));
        assertEquals(View.VISIBLE, one.findViewById(R.id.track_play_circle).getVisibility());
        one.findViewById(R.id.track_play_button).performClick();
        assertEquals(R.drawable.library_play_btn, image(one, R.id.track_play_button));
        assertEquals(View.INVISIBLE, one.findViewById(R.id.track_play_circle).getVisibility());

        one.findViewById(R.id.track_play_button).performClick();
        // Starting another row while one plays is expected to put the first row back to its play
        // image.
        two.findViewById(R.id.track_play_button).performClick();
        assertEquals(R.drawable.library_play_btn, image(one, R.id.track_play_button));
        assertEquals(R.drawable.library_stop_active_btn, image(two, R.id.track_play_button));

        int[] written = {0};
        // Sums the bytes written to any AudioTrack while the held playback task runs below.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written[0] += data.length);
        // The newest held task is the playback started for row two; it runs here synchronously to
        // the end of the file.
        mTasks.get(mTasks.size() - 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        // All bytes after the first 36 of the file are expected: for 100 samples, 244 − 36 = 208,
        // which is the 200 sample bytes plus the 8-byte data chunk header.
        assertEquals(new File(VoxFx.SOUNDS_DIRECTORY + "recorded_two.wav").length() - 36, written[0]);
        assertEquals(R.drawable.library_play_btn, image(two, R.id.track_play_button));
        assertEquals(View.INVISIBLE, two.findViewById(R.id.track_play_circle).getVisibility());
    }

    @Test
    public void trashDeletesTheFileAndItsRow() {
        // The row must disappear as well as the file; the fresh rows() call rebuilds the list from
        // the adapter.
        rows().get("two").findViewById(R.id.trash_button).performClick();
        assertFalse(new File(VoxFx.SOUNDS_DIRECTORY + "recorded_two.wav").exists());
        assertEquals(Arrays.asList("one"), new ArrayList<String>(rows().keySet()));
    }

    @Test
    public void shareSendsTheFile() {
        // In a row, the view with id image_reverse is expected to share the file through a chooser
        // wrapping an ACTION_SEND intent.
        rows().get("one").findViewById(R.id.image_reverse).performClick();
        Intent chooser = shadowOf(mLibrary).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.parse("file:///" + VoxFx.SOUNDS_DIRECTORY + "recorded_one.wav"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ringtoneWithTelephonyAndSoundWithout() throws Exception {
        // Lets the media-store inserts and queries below reach LegacyMediaProvider.
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        File ringtone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                VoxFx.SOUND_RINGTONE);
        File sound = new File(VoxFx.SOUNDS_DIRECTORY + "recorded_two.wav");
        // With telephony, the file is expected to be copied byte for byte into the public
        // ringtones folder, set as the default ringtone, and flagged IS_RINGTONE, with the
        // save_ringtone toast. Without telephony, the file stays in the sounds folder, its row is
        // flagged IS_MUSIC, and the save_sound toast appears.
        shadowOf(mLibrary.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // One map is kept so that both clicks act on the same row views.
        Map<String, View> rows = rows();
        rows.get("one").findViewById(R.id.rington_button).performClick();
        assertArrayEquals(Files.readAllBytes(new File(VoxFx.SOUNDS_DIRECTORY + "recorded_one.wav").toPath()),
                Files.readAllBytes(ringtone.toPath()));
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mLibrary, RingtoneManager.TYPE_RINGTONE);
        assertRow(uri, ringtone, MediaStore.Audio.Media.IS_RINGTONE);
        assertEquals(mLibrary.getString(R.string.save_ringtone), ShadowToast.getTextOfLatestToast());

        shadowOf(mLibrary.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        rows.get("two").findViewById(R.id.rington_button).performClick();
        assertRow(MediaStore.Audio.Media.getContentUriForPath(sound.getPath()), sound, MediaStore.Audio.Media.IS_MUSIC);
        assertEquals(mLibrary.getString(R.string.save_sound), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Looks up the row whose DATA column equals the file's absolute path and expects its flag
     * column to be 1. The try-with-resources closes the cursor, and a null cursor from the query
     * would throw here.
     */
    private void assertRow(Uri uri, File file, String flag) {
        try (Cursor row = mLibrary.getContentResolver().query(uri, new String[] {flag},
                MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
    }

    @Test
    public void theArrowOpensOneSettingsPanelAndBackClosesLibraryAndPanel() {
        Map<String, View> rows = rows();
        // Opening row one's settings makes its settings_layout visible. After row two's arrow is
        // clicked, only the item named two may still be marked selected.
        rows.get("one").findViewById(R.id.track_option_button).performClick();
        assertEquals(View.VISIBLE, rows.get("one").findViewById(R.id.settings_layout).getVisibility());
        rows.get("two").findViewById(R.id.track_option_button).performClick();
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            MediaPlayerActivity.ListViewTrackItem track = (MediaPlayerActivity.ListViewTrackItem) mList.getAdapter().getItem(i);
            // The track name is the failure message, so an error names the wrong row.
            assertEquals(track.trackName, track.trackName.equals("two"), track.isSelected);
        }

        // The panel is built first so the test can check that leaving the library also finishes
        // the panel. The image_reverse view found from the activity is expected to do both.
        PanelActivity panel = Robolectric.buildActivity(PanelActivity.class).setup().get();
        mLibrary.findViewById(R.id.image_reverse).performClick();
        assertTrue(mLibrary.isFinishing());
        assertTrue(panel.isFinishing());
    }
}
