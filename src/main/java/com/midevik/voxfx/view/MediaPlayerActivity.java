/*
 * Lists the recorded voice clips found in the sounds directory and lets the user play, delete or
 * share each one, or install it as a ringtone or system sound. ScanRecordsTask walks the directory
 * on a background thread and publishes each matching file to the UI thread. There it is appended
 * to mSounds and gets a ListViewTrackItem in mTrackItems, which ListViewTrackAdapter binds to a
 * row. Each row button first stores its item's trackNumber in mSoundTrack, and the play, share,
 * delete and ringtone actions then read the file name from mSounds at that index. Playback runs in
 * one PlayRecordTask at a time, which streams the file's PCM data to an AudioTrack and is
 * cancelled before another starts or when the activity pauses.
 */
package com.midevik.voxfx.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.midevik.voxfx.R;
import com.midevik.voxfx.VoxFx;
import com.midevik.voxfx.tool.GoogleAnalyticsWrapper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class MediaPlayerActivity extends FragmentActivity {

    private static final String TAG = MediaPlayerActivity.class.getSimpleName();

    /**
     * Sounds in the order ScanRecordsTask published them. Each ListViewTrackItem refers back into
     * this list through trackNumber, and nothing in this class removes entries from it, not even
     * the trash button.
     */
    private ArrayList<Sound> mSounds = new ArrayList<Sound>();
    /**
     * The most recent playback task, or null before the first play. It is not cleared when
     * playback ends, so a non-null value does not mean audio is still running.
     */
    private PlayRecordTask mMediaPlayer = null;
    /**
     * Header images for the six effects; onCreate shows one of them, picked at random.
     */
    private Drawable[] drawableTop = new Drawable[6];
    /**
     * Index into mSounds of the track the user last acted on, -1 until a row button or a completed
     * scan sets it. Every row action assigns it before reading mSounds.
     */
    private int mSoundTrack = -1;
    /**
     * Index of the track being played, or -1 when nothing plays. playPauseSound compares it with
     * mSoundTrack to tell a stop press from a switch to another track.
     */
    private int mSoundTrackPlaying = -1;
    /**
     * Play button and progress circle of the row whose playback was started last. playPauseSound
     * and PlayRecordTask.onPostExecute put them back to the idle look when playback stops.
     */
    private ImageButton currentImgPlay = null;
    private ImageView currentPlayCircle = null;
    private ImageView mImageTheme = null;
    private Handler mScanDelayed = new Handler();
    /**
     * Row models backing the adapter. The scan adds rows and the trash button removes them, so
     * positions here can differ from indexes into mSounds.
     */
    private List<ListViewTrackItem> mTrackItems;
    private ArrayAdapter<ListViewTrackItem> adapter;
    private Activity currentActivity;

    /**
     * Row model holding one track's texts, selection state and slide animations. getView attaches
     * the row's views to it through layout and playLayout. Select and Unselect then slide the
     * settings panel in or out while moving the play area the other way.
     */
    public class ListViewTrackItem {
        public String trackName;
        public String trackDuration;
        public boolean  isSelected;
        public int playButton;
        public int settingsButton;
        public int settingsLayout;
        public int background;
        public int trackNumber;
        TranslateAnimation showAnimation;
        TranslateAnimation hideAnimation;
        TranslateAnimation showPlayAnimation;
        TranslateAnimation hidePlayAnimation;
        LinearLayout    layout;
        RelativeLayout  playLayout;
        /**
         * Width in pixels of the play button image, read from its bounds in the constructor.
         */
        public int playbuttonWidth;

        public ListViewTrackItem(String track, String duration, String fullPath) {
            trackName = track;
            trackDuration = duration;
            isSelected = false;
            playButton = R.drawable.library_play_btn;
            settingsButton = R.drawable.library_arrow;
            settingsLayout = R.id.settings_layout;
            // Index of the Sound most recently appended to mSounds, so the Sound must be added
            // before its item is built. The row buttons use this index to look up the file.
            trackNumber = mSounds.size() - 1;
            // Both settings-panel animations move only horizontally, in units of the panel's own
            // width. Show slides it from one full width to the right into place; hide slides it
            // back out to the right.
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            showAnimation.setInterpolator(new LinearInterpolator());
            showAnimation.setRepeatCount(0);
            showAnimation.setDuration(300);
            // Fill after keeps the panel at its end position when the animation stops instead of
            // snapping back.
            showAnimation.setFillAfter(true);
            showAnimation.setFillEnabled(true);
            hideAnimation.setInterpolator(new LinearInterpolator());
            hideAnimation.setRepeatCount(0);
            hideAnimation.setDuration(300);
            hideAnimation.setFillAfter(true);
            hideAnimation.setFillEnabled(true);
            // After sliding out, the panel is made GONE and its animation cleared, so it stops
            // taking space in the row once the slide has finished.
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout.clearAnimation();
                    layout.setVisibility(LinearLayout.GONE);
                }
            });

            BitmapFactory.Options dimensions = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeResource fill only outWidth and outHeight without
            // allocating the bitmap, which is all the width calculation needs.
            dimensions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(MediaPlayerActivity.this.getResources(), R.drawable.library_play_btn, dimensions);
            int width = dimensions.outWidth;
            int shift =(int) MediaPlayerActivity.this.getResources().getDimension(R.dimen.track_item_left_padding);
            playbuttonWidth = width;
            // The play area moves left by the button width plus the row's left padding, in
            // absolute pixels. For example, a 96 px button with 16 px padding ends at -112.
            hidePlayAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -(width + shift), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            showPlayAnimation = new TranslateAnimation(Animation.ABSOLUTE, -(width + shift), Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            showPlayAnimation.setInterpolator(new LinearInterpolator());
            showPlayAnimation.setRepeatCount(0);
            showPlayAnimation.setDuration(300);
            showPlayAnimation.setFillAfter(true);
            showPlayAnimation.setFillEnabled(true);
            hidePlayAnimation.setInterpolator(new LinearInterpolator());
            hidePlayAnimation.setRepeatCount(0);
            hidePlayAnimation.setDuration(300);
            hidePlayAnimation.setFillAfter(true);
            hidePlayAnimation.setFillEnabled(true);

        }
        /**
         * Opens the settings panel: it is made visible before the slide starts, and the play area
         * slides out at the same time. Calling it on an item that is already selected does
         * nothing, so the animations are not restarted.
         */
        public void Select() {
            if (!isSelected) {
                isSelected = true;
                layout.setVisibility(LinearLayout.VISIBLE);
                layout.startAnimation(showAnimation);
                playLayout.startAnimation(hidePlayAnimation);
            }
        }
        /**
         * Hides the panel at once, with no animation, and clears any fill left on both views;
         * isSelected is left unchanged.
         */
        public void Vanish() {
            layout.setVisibility(LinearLayout.GONE);
            layout.clearAnimation();
            playLayout.clearAnimation();
        }
        /**
         * Reverses Select: the panel slides out and is hidden by hideAnimation's listener, and the
         * play area slides back. Items that are not selected are skipped, which lets callers
         * unselect every item in a loop.
         */
        public void Unselect() {
            if (isSelected) {
                isSelected = false;
                layout.startAnimation(hideAnimation);
                playLayout.startAnimation(showPlayAnimation);
            }
        }

    }


    /**
     * Binds mTrackItems to rows of listview_sound_item and wires each row's buttons to the
     * activity's actions for that row's track.
     */
    private class ListViewTrackAdapter extends ArrayAdapter<ListViewTrackItem> {
        public ListViewTrackAdapter() {
            super(currentActivity, R.layout.listview_sound_item, mTrackItems);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // A recycled row view already has its children inflated, so inflation happens only
            // when the list has no view to reuse.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(
                        R.layout.listview_sound_item, parent, false);
            }

            // track and trackPosition are final so the click listeners below capture the item and
            // position this row was bound to.
            final ListViewTrackItem track = mTrackItems.get(position);
            final  int trackPosition = position;

            ImageButton imgSettings = (ImageButton) itemView.findViewById(R.id.track_option_button);
            imgSettings.setImageResource(track.settingsButton);
            final ImageButton imgPlay = (ImageButton) itemView.findViewById(R.id.track_play_button);
            imgPlay.setImageResource(track.playButton);
            TextView textName = (TextView) itemView.findViewById(R.id.track_name_text);
            textName.setText(track.trackName);
            TextView textDuration = (TextView) itemView.findViewById(R.id.track_duration_text);
            textDuration.setText(track.trackDuration);
            final ImageView playCircle = (ImageView) itemView.findViewById(R.id.track_play_circle);

            // The row's views are stored on the item. A recycled row view first unselects the item
            // it showed before, so that item no longer animates it, and an unselected item closes
            // the settings panel left open on it.
            if (itemView.getTag() != null && itemView.getTag() != track) {
                ((ListViewTrackItem) itemView.getTag()).isSelected = false;
            }
            itemView.setTag(track);
            final LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.settings_layout);
            // Select, Unselect and Vanish act on these views, so they must point at the row that
            // currently shows this item.
            track.layout = layout;
            final RelativeLayout playLayout = (RelativeLayout) itemView.findViewById(R.id.play_layout);
            track.playLayout = playLayout;
            if (!track.isSelected) {
                track.Vanish();
            }
            ImageButton trashButton = (ImageButton) itemView.findViewById(R.id.trash_button);
            trashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSoundTrack = track.trackNumber;
                    File f = new File(VoxFx.SOUNDS_DIRECTORY + mSounds.get(mSoundTrack).filename);
                    f.delete();
                    // Only the row is removed; the Sound stays in mSounds, so the trackNumber of
                    // each remaining item still points at its own file.
                    mTrackItems.remove(trackPosition);
                    adapter.notifyDataSetChanged();
                    track.Vanish();
                }
            });

            ImageButton shareButton = (ImageButton) itemView.findViewById(R.id.image_reverse);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSoundTrack = track.trackNumber;
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + VoxFx.SOUNDS_DIRECTORY + mSounds.get(mSoundTrack).filename));
                    startActivity(Intent.createChooser(share, "Share"));
                }
            });

            ImageButton ringtoneButton = (ImageButton) itemView.findViewById(R.id.rington_button);
            ringtoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSoundTrack = track.trackNumber;
                    // On devices with telephony the clip is copied and set as the default
                    // ringtone; on others it is only registered in the media library.
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        setAsRingtone();
                    } else {
                        setAsSound();
                    }
                }
            });

            imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mSoundTrack is set before playPauseSound plays it. currentImgPlay and
                    // currentPlayCircle are updated only afterwards, so during the call they still
                    // point at the previous row, which it resets.
                    mSoundTrack = track.trackNumber;
                    playPauseSound(imgPlay, playCircle);
                    currentImgPlay = imgPlay;
                    currentPlayCircle = playCircle;
                }
            });

            imgSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unselecting every item before selecting this one keeps at most one settings
                    // panel open.
                    for (ListIterator<ListViewTrackItem> it = mTrackItems.listIterator(); it.hasNext(); )
                        it.next().Unselect();
                    track.Select();
                }
            });

            RelativeLayout mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row body closes any open settings panel.
                    for (ListIterator<ListViewTrackItem> it = mTrackItems.listIterator(); it.hasNext(); )
                        it.next().Unselect();
                    track.Unselect();
                }
            });
            return itemView;
        }
    }



    /**
     * One recording: its file name inside the sounds directory, the tag shown as its row title,
     * and a track number used for sorting and for the sound title.
     */
    private static class Sound {
        public int track;
        public String filename;
        public String tag;
    }

    /**
     * Maps animation progress t to |t - 1|, which is 1 - t over the usual 0 to 1 range, so an
     * animation using it runs backwards; for example, 0.25 becomes 0.75.
     */
    public class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float paramFloat) {
            return Math.abs(paramFloat - 1f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        Log.i(TAG, "onCreate");

        // Enable banner ad
        BannerHelper.loadAd((AdView) findViewById(R.id.ad_view));

        GoogleAnalyticsWrapper.getInstance().sendEvent("MediaPlayerActivity", "Go");

        drawableTop[0] = getResources().getDrawable(R.drawable.library_bg_echo_top);
        drawableTop[1] = getResources().getDrawable(R.drawable.library_bg_flange_top);
        drawableTop[2] = getResources().getDrawable(R.drawable.library_bg_helium_top);
        drawableTop[3] = getResources().getDrawable(R.drawable.library_bg_monster_top);
        drawableTop[4] = getResources().getDrawable(R.drawable.library_bg_reverb_top);
        drawableTop[5] = getResources().getDrawable(R.drawable.library_bg_tremolo_top);

        Random rand = new Random();
        // nextInt(6) returns 0 to 5, so each of the six headers is equally likely to be shown.
        int randomNumber = rand.nextInt(drawableTop.length);
        mImageTheme = (ImageView) findViewById(R.id.image_theme);
        Drawable draw = drawableTop[randomNumber];
        mImageTheme.setImageDrawable(draw);
        // Must be set before ListViewTrackAdapter is created below, because its constructor passes
        // this activity to ArrayAdapter.
        currentActivity = this;

        mTrackItems = new ArrayList<ListViewTrackItem>();
        // mSounds is filled by ScanRecordsTask, which starts only at the end of this method, so
        // this loop adds rows only for sounds already in the list when the activity is created.
        if (mSounds != null && mSounds.size() > 0) {
            for (Sound s: mSounds) {
                File check = new File(VoxFx.SOUNDS_DIRECTORY + s.filename);
                // The 36-byte header is subtracted, and integer division drops the partial second
                // before scaling to milliseconds. A missing file has length 0 and gives -36 /
                // 88200 = 0, shown as 00:00.
                int durationMs = ((int) check.length() - 36) / 88200 * 1000;
                String duration = DateFormat.format("mm:ss", durationMs).toString();
                mTrackItems.add(new ListViewTrackItem(s.filename, duration, VoxFx.SOUNDS_DIRECTORY + s.filename));
            }
        }

        adapter = new ListViewTrackAdapter();
        ListView list = (ListView) findViewById(R.id.list_sounds);
        list.setAdapter(adapter);

        // Handle reverse button
        ImageButton backButton = (ImageButton) this.findViewById(R.id.image_reverse);

        // Leaving the library also finishes the RecordActivity panel screen, if one is registered,
        // before finishing this activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // sPanelActivity is cleared even when it was already null, so no stale reference
                // survives this screen.
                if (RecordActivity.sPanelActivity != null) {
                    RecordActivity.sPanelActivity.finish();
                }
                RecordActivity.sPanelActivity = null;
                MediaPlayerActivity.this.finish();

            }
        });

        // Launch asynchronous task to scan the records
        new ScanRecordsTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // Cancelling stops playback when the screen leaves the foreground; the playback loop sees
        // the cancellation before reading its next chunk.
        if (mMediaPlayer != null) {
            mMediaPlayer.cancel(true);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onPause");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    /**
     * Starts the current track, switches to it from another track, or stops it when it is pressed
     * again; it returns false only in that stop case. A cancelled AsyncTask skips its
     * onPostExecute, so the previous row's icon and circle are reset here instead.
     */
    private boolean playPauseSound(ImageButton imgPlay, ImageView playCircle) {
        boolean isPlaying = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.cancel(true);
            // For example, with track 2 playing, pressing track 2 gives false and only stops,
            // while pressing track 5 gives true and goes on to start track 5. After a track ends
            // on its own, onPostExecute has set mSoundTrackPlaying to -1, so pressing it again
            // restarts it.
            isPlaying = mSoundTrackPlaying != mSoundTrack;
            mSoundTrackPlaying = -1;
            currentImgPlay.setImageResource(R.drawable.library_play_btn);
            currentPlayCircle.setVisibility(RelativeLayout.INVISIBLE);

            // Same track pressed again: just stop it
            if (!isPlaying) {
                return false;
            }
        }

        // The pressed row shows the stop icon and the circle until playback ends or another press
        // resets them.
        imgPlay.setImageResource(R.drawable.library_stop_active_btn);
        playCircle.setVisibility(RelativeLayout.VISIBLE);

        // The task reads the file path from its first parameter. On the default AsyncTask
        // executor, tasks run one after another, so the new one starts once the cancelled one has
        // left its loop.
        mMediaPlayer = (PlayRecordTask) new PlayRecordTask().execute(VoxFx.SOUNDS_DIRECTORY + mSounds.get(mSoundTrack).filename);
        mSoundTrackPlaying = mSoundTrack;
        return true;
    }

    /**
     * Copies the selected recording into the public Ringtones directory under a fixed name,
     * replaces any media library entry for that path, and makes the new entry the default phone
     * ringtone. Each call overwrites the previous copy, so only one ringtone made here exists at a
     * time.
     */
    private void setAsRingtone() {

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        InputStream in = null;
        OutputStream out = null;
        try {

            if (!path.exists()) {
                // mkdir creates only the last directory level. If that fails, the FileOutputStream
                // below throws and the method returns.
                path.mkdir();
            }

            in = new FileInputStream(VoxFx.SOUNDS_DIRECTORY + mSounds.get(mSoundTrack).filename);
            out = new FileOutputStream(path.getAbsolutePath()+"/"+VoxFx.SOUND_RINGTONE);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy returns before touching the media library, so no toast is shown; the
            // finally block still runs and closes the streams.
            return;
        } finally {
            // Closes the streams that an error left open; closing again after success is harmless.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }

        File ringtoneFile = new File(path.getAbsolutePath()+"/"+VoxFx.SOUND_RINGTONE);

        ContentValues content = new ContentValues();
        content.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE, VoxFx.SOUND_RINGTONE_TITLE);
        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        content.put(MediaStore.Audio.Media.IS_ALARM, true);
        content.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        // Removing any existing row whose DATA equals this path before inserting avoids a second
        // library entry for the same file on repeated use.
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});

        Uri newUri = getContentResolver().insert(uri, content);
        // The inserted row's content URI, not the file path, is what becomes the default ringtone.
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(getApplicationContext(), R.string.save_ringtone, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers the recording in place, without copying it, as a music and alarm entry in the
     * media library, after deleting any existing entry for the same path.
     */
    private void setAsSound() {

        File soundFile = new File(VoxFx.SOUNDS_DIRECTORY + mSounds.get(mSoundTrack).filename);

        ContentValues content = new ContentValues();
        content.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
        // The title falls back to the track number when the tag is empty. For example,
        // recorded_abcd.wav has tag abcd and gets the title VoxFx abcd, while recorded_.wav has an
        // empty tag and gets VoxFx Track followed by its number.
        content.put(MediaStore.MediaColumns.TITLE, "VoxFx " + (mSounds.get(mSoundTrack).tag.length() == 0 ? "Track " + mSounds.get(mSoundTrack).track : mSounds.get(mSoundTrack).tag));
        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        content.put(MediaStore.Audio.Media.IS_ALARM, true);
        content.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{soundFile.getAbsolutePath()});

        getContentResolver().insert(uri, content);
        Toast.makeText(getApplicationContext(), R.string.save_sound, Toast.LENGTH_SHORT).show();
    }

    /**
     * Async task scanning the records in sdcard
     */
    private class ScanRecordsTask extends AsyncTask<Void, Sound, Void> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs off the UI thread and only reads and renames files; every change to the shared
         * lists happens in onProgressUpdate on the UI thread.
         */
        @Override
        protected Void doInBackground(Void... params) {

            File directory = new File(VoxFx.SOUNDS_DIRECTORY);
            if (directory.exists()) {

                File[] files = directory.listFiles();
                for (File file : files) {

                    // The limit of 2 splits only at the first underscore and keeps later ones in
                    // the second part: recorded_my_clip.wav gives recorded and my_clip.wav.
                    String[] filename = file.getName().split("[\\_]", 2);
                    if (filename[0].equals("track")) {

                        // Rename legacy "track" files with the "recorded_" prefix
                        String newFilePath = file.getAbsolutePath();
                        // The new path keeps the file's directory and replaces only its name.
                        newFilePath = newFilePath.substring(0, newFilePath.length() - file.getName().length());
                        newFilePath += "recorded_" + file.getName().substring(8);

                        // The split parts are updated to the new name so the renamed file passes
                        // the check below in the same pass.
                        filename[0] = "recorded";
                        filename[1] = file.getName().substring(8);

                        File newFilename = new File(newFilePath);
                        file.renameTo(newFilename);
                    }

                    // Only names made of recorded_ followed by more than three characters are
                    // listed.
                    if (filename.length == 2 && filename[0].equals("recorded") && filename[1].length() > 3) {
                        try {
                            Sound s = new Sound();
                            s.filename = "recorded_" + filename[1];
                            // The tag drops the last four characters, so recorded_voice.wav is
                            // tagged voice.
                            s.tag = filename[1].substring(0, filename[1].length() - 4);

                            // Each sound is handed to onProgressUpdate on the UI thread, where the
                            // shared lists are changed.
                            publishProgress(s);
                        } catch (NumberFormatException e) {
                            // No action here
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Selects the first sound once the scan has found any, so mSoundTrack holds an index into
         * mSounds from then on.
         */
        @Override
        protected void onPostExecute(Void result) {
            // If sounds have been scanned
            if (mSounds.size() > 0) {
                mSoundTrack = 0;
            }
        }

        @Override
        protected void onProgressUpdate(Sound... tracks) {
            // The Sound is added first because the new item's constructor takes mSounds.size() - 1
            // as its trackNumber.
            mSounds.add(tracks[0]);
            // Duration from the file size: 44.1 kHz, 16-bit mono is 88200 bytes per second
            File check = new File(VoxFx.SOUNDS_DIRECTORY + tracks[0].filename);
            // For example, 441036 bytes give (441036 - 36) / 88200 = 5 whole seconds, or 5000 ms,
            // shown as 00:05.
            int durationMs = ((int) check.length() - 36) / 88200 * 1000;
            String duration = DateFormat.format("mm:ss", durationMs).toString();

            mTrackItems.add(new ListViewTrackItem(tracks[0].tag, duration, VoxFx.SOUNDS_DIRECTORY + tracks[0].filename));


            // Sort tracks
            Collections.sort(mSounds, new Comparator<Sound>() {
                @Override
                public int compare(Sound lhs, Sound rhs) {
                    // Orders sounds by ascending track number. Collections.sort is stable, so
                    // sounds with equal track numbers keep their scan order.
                    return lhs.track - rhs.track;
                }
            });
        }
    }

    /**
     * AsyncTask to play a record
     */
    private class PlayRecordTask extends AsyncTask<String, byte[], Void> {

        /**
         * The raw samples are played with these settings, mono 16-bit PCM at VoxFx.FREQUENCY in
         * streaming mode, so they must match how the files were written.
         */
        private final int AUDIO_TYPE            = AudioManager.STREAM_MUSIC;
        private final int AUDIO_FREQUENCY       = VoxFx.FREQUENCY;
        private final int AUDIO_CHANNEL         = AudioFormat.CHANNEL_OUT_MONO;
        private final int AUDIO_FORMAT          = AudioFormat.ENCODING_PCM_16BIT;
        private final int AUDIO_MODE            = AudioTrack.MODE_STREAM;

        /**
         * Number of amplitude values computed per chunk, and the number of values the history is
         * shifted by each chunk.
         */
        private final int AUDIO_SAMPLE_SIZE     = 50;
        /**
         * Sample level that maps to roughly a full byte in the amplitude values.
         */
        private final int AUDIO_AMPLITUDE       = 2000;

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs only when doInBackground returns normally, at end of file or after a caught error;
         * a cancelled task skips it.
         */
        @Override
        protected void onPostExecute(Void v) {
            mSoundTrackPlaying = -1;
            if (currentImgPlay != null) {
                currentImgPlay.setImageResource(R.drawable.library_play_btn);
            }
            if (currentPlayCircle != null) {
                currentPlayCircle.setVisibility(RelativeLayout.INVISIBLE);
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            if (params == null) {
                return null;
            }

            // Each read and write uses exactly the platform's minimum buffer size for this format,
            // which is also the size of the AudioTrack's own buffer.
            int bufferSize = AudioTrack.getMinBufferSize(AUDIO_FREQUENCY, AUDIO_CHANNEL, AUDIO_FORMAT);
            AudioTrack audio = new AudioTrack(AUDIO_TYPE, AUDIO_FREQUENCY, AUDIO_CHANNEL, AUDIO_FORMAT, bufferSize, AUDIO_MODE);

            FileInputStream fis = null;
            DataInputStream dis = null;
            byte[] b = new byte[bufferSize];
            // Two-byte little-endian buffer that turns a pair of file bytes into one signed 16-bit
            // sample.
            ByteBuffer buf = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
            // Rolling amplitude history: 25 values kept from the previous chunk, followed by up to
            // 50 new ones.
            byte[] buffer = new byte[75];

            try {
                // Open the wav file specified as the first argument
                fis = new FileInputStream(params[0]);
                dis = new DataInputStream(fis);

                // Read past the wav header
                int r = dis.read(b, 0, 36);
                // A file shorter than the 36-byte header ends the task before play is called; the
                // finally block still releases the track.
                if (r < 36) {
                    return null;
                }

                audio.play();

                // Read the file into the buffer and play while the sound card write
                while (!isCancelled()) {
                    int bytesRead = dis.read(b, 0, bufferSize);
                    if (bytesRead > -1) {
                        // In streaming mode, write blocks until the data is queued, which paces
                        // this loop to playback speed.
                        audio.write(b, 0, bytesRead);

                        // Compute the wave amplitudes
                        int i = 0, sample = 0, groupCount = 0;
                        // Moves the newest 25 values, indexes 50 to 74, down to 0 to 24, so the
                        // history keeps the end of the previous chunk.
                        for ( sample = AUDIO_SAMPLE_SIZE; sample < buffer.length; sample++, i++) {
                            buffer[i] = buffer[sample];
                        }
                        // New values are written from index 25, so at most 50 fit, one per group.
                        sample = buffer.length - AUDIO_SAMPLE_SIZE;
                        i = 0;
                        int sum = 0;
                        // Each amplitude value averages samplesPerGroup samples: bufferSize bytes
                        // hold bufferSize/2 16-bit samples, split into AUDIO_SAMPLE_SIZE groups.
                        // With bufferSize 3528 that is 3528 / 2 / 50 = 35 samples per group.
                        int samplesPerGroup = (bufferSize / 2 / AUDIO_SAMPLE_SIZE);
                        while(i < bufferSize) {
                            // Each step consumes two bytes as one sample; for example, bytes 0xE8
                            // and 0x03 give 0x03E8, which is 1000.
                            buf.clear();
                            buf.put(b[i++]);
                            buf.put(b[i++]);
                            sum += buf.getShort(0);

                            if((groupCount == samplesPerGroup || i == bufferSize) && sample < buffer.length) {
                                // Scales the group average to a byte: sum / groupCount is the
                                // mean sample, and * 128 / AUDIO_AMPLITUDE maps ±2000 to about
                                // ±128. For example, a mean of 1000 gives 1000 * 128 / 2000 = 64.
                                // groupCount is the number of samples summed because it starts at
                                // 0 and is incremented after this check.
                                buffer[sample++] = (byte) (sum / groupCount * 128 / AUDIO_AMPLITUDE);
                                groupCount = sum = 0;
                            }
                            // groupCount starts at 0 for each chunk and restarts at 1 after each
                            // group, so the first group of a chunk counts one sample fewer than
                            // the later ones.
                            groupCount++;
                        }

                        publishProgress(buffer);
                    } else {
                        // read returns -1 at end of file, which ends playback normally and leads
                        // to onPostExecute.
                        break;
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                // IllegalStateException comes from AudioTrack calls, such as play on a track that
                // did not initialise.
                e.printStackTrace();
            } finally {
                // Clean up the audio object and the streams
                audio.release();
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (dis != null) {
                        dis.close();
                    }
                } catch (IOException e) {
                }
            }

            return null;
        }
    }

}
