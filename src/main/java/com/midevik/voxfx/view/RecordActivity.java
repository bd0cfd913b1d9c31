/*
 * Records microphone audio into a temporary WAV file while drawing a live waveform and a mm:ss
 * timer, then hands the finished take to processing. The record button starts a RecordTask, and it
 * stops one by clearing mStarted and mTask. The background loop reads those volatile fields on
 * each pass, so the UI thread can stop it without locks. Each pass writes little-endian PCM to the
 * file and publishes a short byte array of averaged levels to the visualizer. When the loop ends,
 * a null progress value tells the UI thread to rename the file, show a progress dialog and run
 * WavTreatment, and dismissing that dialog opens PanelActivity.
 */
package com.midevik.voxfx.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.Calldorado;
import com.calldorado.android.ui.SettingsActivity;
import com.google.android.gms.ads.AdView;
import com.midevik.voxfx.R;
import com.midevik.voxfx.VoxFx;
import com.midevik.voxfx.tool.GoogleAnalyticsWrapper;
import com.midevik.voxfx.tool.WavTreatment;
import com.midevik.voxfx.tool.WavWriter;
import com.midevik.voxfx.widget.BlurLineRenderer;
import com.midevik.voxfx.widget.Interstitial;
import com.midevik.voxfx.widget.LineRenderer;
import com.midevik.voxfx.widget.VisualizerView;
import com.kskkbys.rate.RateThisApp;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RecordActivity extends FragmentActivity {

    /**
     * Set outside this class; when it is not null, the save button finishes it before doing
     * anything else.
     */
    public static Activity sPanelActivity = null;
    /**
     * Written by the background task and read on the UI thread in onProgressUpdate; null means the
     * last take had no error.
     */
    private String mError;
    private View rootLayout;

    private ImageButton mRec = null;
    private ScaleAnimation mRecAnimation = null;
    private ImageView mLoading = null;
    private RotateAnimation mLoadingAnimation = null;
    private VisualizerView mVisualizer = null;
    private Button mMediaPlayer = null;
    private TextView mTimer = null;
    private Handler mTimerHandler = null;
    /**
     * Seconds shown by the timer, advanced by runnable only while mStarted holds.
     */
    private int mTimerseconds = 0;
    private Paint mPaint = null;
    private Paint mBlurPaint = null;

    /**
     * Volatile because the UI thread sets it and the recording thread polls it on each pass;
     * clearing it ends both the recording loop and the timer chain.
     */
    private volatile boolean mStarted = false;

    /**
     * Attached to the processing dialog, so dismissing that dialog, however it happens, opens
     * PanelActivity.
     */
    private DialogInterface.OnDismissListener mDismiss =   new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {

            startActivity(new Intent(getApplicationContext(), PanelActivity.class));
        }
    };
    /**
     * The running take, or null when idle. The background loop keeps going only while this still
     * points to its own task, so setting it to null or to a new task stops the old one.
     */
    private volatile RecordTask mTask = null;

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sizing waits for focus because the parent has no measured height before layout; it runs
     * again on every focus change with the same ratios.
     */
    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        setGraphicalElements();
    }

    /**
     * Sizes four views as squares, each a fraction of the record button's parent height. For a
     * parent 800 px high: button 400, visualizer 500, wave image 421, loading ring 727.
     */
    private void setGraphicalElements () {

        View myView = (View) mRec.getParent();

        if (myView != null) {
            mRec.getLayoutParams().height = (int) (myView.getHeight() / 2.0f);
            mRec.getLayoutParams().width = (int) (myView.getHeight() / 2.0f);

            mVisualizer.getLayoutParams().height = (int) (myView.getHeight() / 1.6f);
            mVisualizer.getLayoutParams().width = (int) (myView.getHeight() / 1.6f);

            ImageView img = (ImageView) findViewById(R.id.player_wave);

            img.getLayoutParams().height = (int) (myView.getHeight() / 1.9f);
            img.getLayoutParams().width = (int) (myView.getHeight() / 1.9f);

            mLoading.getLayoutParams().height = (int) (myView.getHeight() / 1.1f);
            mLoading.getLayoutParams().width = (int) (myView.getHeight() / 1.1f);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflates the layout and starts the ad, analytics and rating helpers. It then finds the
        // views and builds the two animations that mark a take in progress.
        super.onCreate(savedInstanceState);

        rootLayout = View.inflate(this, R.layout.activity_record, null);
        setContentView(rootLayout);

        Interstitial interstitial = new Interstitial();
        interstitial.displayAd();

        Calldorado.startCalldorado(this);

        BannerHelper.loadAd((AdView) findViewById(R.id.ad_view));

        GoogleAnalyticsWrapper.getInstance().init(this);
        GoogleAnalyticsWrapper.getInstance().sendEvent("RecordActivity", "Go");

        RateThisApp.onStart(this);
        mRec = (ImageButton) findViewById(R.id.rec);
        // Shrinks the button to 60% around its center over 700 ms; fill after holds it shrunk
        // until clearAnimation is called.
        mRecAnimation = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRecAnimation.setInterpolator(new LinearInterpolator());
        mRecAnimation.setRepeatCount(0);
        mRecAnimation.setDuration(700);
        mRecAnimation.setFillAfter(true);
        mRecAnimation.setFillEnabled(true);
        mLoading = (ImageView) findViewById(R.id.player_loading);
        // Spins the ring once per 1200 ms, repeating forever until the animation is set to null.
        mLoadingAnimation = new RotateAnimation(0f, 350f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnimation.setInterpolator(new LinearInterpolator());
        mLoadingAnimation.setRepeatCount(Animation.INFINITE);
        mLoadingAnimation.setDuration(1200);
        mTimer = (TextView) findViewById(R.id.record_timer);
        Typeface timer_font = Typeface.createFromAsset(getAssets(), "TextMeOne-Regular.ttf");
        mTimer.setTypeface(timer_font);
        mTimerHandler = new Handler();
        mVisualizer = (VisualizerView) findViewById(R.id.visualizer);
        mMediaPlayer = (Button) findViewById(R.id.save);
        // Must come after mVisualizer is found, since it installs the renderer on it.
        setBlurLineRender();

        mRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Interstitial interstitial = new Interstitial();
                interstitial.init(v.getContext());

                // A null mTask means idle, so this click starts a take; otherwise it stops the
                // current one.
                if (mTask == null) {
                    // Keep the screen on
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    mRec.setImageResource(R.drawable.record_btn_stop);
                    mRec.startAnimation(mRecAnimation);
                    mLoading.setAnimation(mLoadingAnimation);
                    mLoading.setVisibility(View.VISIBLE);
                    // Removes any pending tick before posting, so two timer chains never run at
                    // once, and counts the new take from zero.
                    mTimerHandler.removeCallbacks(runnable);
                    mTimerseconds = 0;
                    mTimerHandler.postDelayed(runnable, 0);
                    mStarted = true;

                    // A fresh task for each take, since an AsyncTask can execute only once.
                    mTask = new RecordTask();
                    mTask.execute();
                } else {
                    // Make the screen turn back off.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    mRec.setImageResource(R.drawable.record_btn_record);
                    mRec.clearAnimation();
                    // Stopping only clears state here. The background loop notices on its next
                    // pass, finishes the file and publishes null, which starts processing.
                    mStarted = false;
                    mTask = null;
                    mLoading.setAnimation(null);
                    mLoading.setVisibility(View.INVISIBLE);
                }
            }
        });

        mMediaPlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops the timer chain whether or not a take is running.
                mStarted = false;

                if (sPanelActivity != null) {
                    sPanelActivity.finish();
                }

                // During a take, the save button cancels it instead of opening the player. A
                // cancelled AsyncTask delivers no more progress, so no processing dialog follows
                // and the screen returns to idle.
                if (mTask != null) {
                    mTask.cancel(true);
                    mTask = null;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mRec.setImageResource(R.drawable.record_btn_record);
                    mRec.clearAnimation();
                    mStarted = false;
                    mLoading.setAnimation(null);
                    mLoading.setVisibility(View.INVISIBLE);
                } else {
                    // Only when idle does this button open the player.
                    startActivity(new Intent(getApplicationContext(), MediaPlayerActivity.class));
                }
            }
        });

        ImageView settings=(ImageView)rootLayout.findViewById(R.id.act_record_settings_iv);
        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPopup(settings);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Reset the launch counter of the rate dialog
        RateThisApp.mLaunchTimes = 0;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        RateThisApp.showRateDialogIfNeeded(this);

        // A resume always comes back idle. The visualizer is reset, and any loop from before the
        // pause ends because mTask no longer points to its task.
        mVisualizer.updateVisualizer(null);

        mRec.setImageResource(R.drawable.record_btn_record);
        mRec.clearAnimation();
        mLoading.setAnimation(null);
        mLoading.setVisibility(View.INVISIBLE);
        mStarted = false;
        mTask = null;
    }

    @Override
    protected void onPause() {
        // Leaving the screen cancels a take in progress; as with the save button, no processing
        // follows.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onPause();
    }

    /**
     * Timer tick on the main thread. While mStarted holds, it shows the count, reposts itself one
     * second later and adds one, so 75 seconds displays as 01:15. Once mStarted is false, it shows
     * 00:00 and stops reposting.
     */
    private Runnable runnable = new Runnable() {
        public void run() {

            mTimer.setText(DateFormat.format("mm:ss", mTimerseconds * 1000).toString());

            if (mStarted){
                mTimerHandler.postDelayed(this, 1000);
                mTimerseconds = mTimerseconds + 1;
            }
            else {
                mTimerseconds = 0;
                mTimer.setText(DateFormat.format("mm:ss", mTimerseconds * 1000).toString());
            }
        }

    };

    /**
     * A stroke width of 0 draws one-pixel hairlines; this solid orange line renderer is an
     * alternative to the blur renderer.
     */
    private void setLineRender() {
        mPaint = new Paint();
        mPaint.setStrokeWidth(0f);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.argb(255, 255, 120, 0));

        LineRenderer lineRenderer = new LineRenderer(mPaint);
        mVisualizer.setRenderer(lineRenderer);
    }

    /**
     * Both paints draw round white strokes 2.2 px wide. The second is copied with set and then
     * given alpha 150 of 255, about 59% opacity, for the renderer's blurred layer.
     */
    private void setBlurLineRender() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mPaint.setColor(Color.argb(255, 255, 255, 255));
        mPaint.setStrokeWidth(2.2f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mBlurPaint = new Paint();
        mBlurPaint.set(mPaint);
        mBlurPaint.setColor(Color.argb(150, 255, 255, 255));

        BlurLineRenderer blurLineRenderer = new BlurLineRenderer(mPaint, mBlurPaint);
        mVisualizer.setRenderer(blurLineRenderer);
    }

    /**
     * Records on a background thread. Progress values are level arrays for the visualizer, and a
     * null value marks the end of the take.
     */
    private class RecordTask extends AsyncTask<Void, byte[], Void> {

        private final int RECORD_SOURCE = MediaRecorder.AudioSource.MIC;
        private final int RECORD_FREQUENCY = VoxFx.FREQUENCY;
        private final int RECORD_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
        private final int RECORD_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
        /**
         * Number of visualizer points produced per read pass.
         */
        private final int RECORD_SAMPLE_SIZE = 50;
        /**
         * Average sample level that maps to 128 in a visualizer byte.
         */
        private final int RECORD_AMPLITUDE = 2000;
        private AudioRecord audioRecord = null;
        private WavWriter out = null;

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... arg) {

            byte[] output;

            try {
                mError = null;

                int bufferSize = AudioRecord.getMinBufferSize(RECORD_FREQUENCY, RECORD_CHANNEL, RECORD_FORMAT);
                audioRecord = new AudioRecord(RECORD_SOURCE, RECORD_FREQUENCY, RECORD_CHANNEL, RECORD_FORMAT, bufferSize);
                out = new WavWriter(VoxFx.SOUNDS_DIRECTORY);
                out.openWav(VoxFx.SOUND_TEMPORARY);

                // Format 1 is PCM, here mono at RECORD_FREQUENCY with 16-bit samples. This header
                // precedes any data and is rewritten once the data size is known.
                out.writeHeader((short)1,  RECORD_FREQUENCY, (short) 16);

                short[] buffer = new short[bufferSize];
                // Two bytes per 16-bit sample, reused on every pass from position 0.
                ByteBuffer bytes = ByteBuffer.allocate(buffer.length * 2);
                // Holds 75 bytes for a sample size of 50. The first 25 keep the tail of the
                // previous pass and the rest take new points, so the waveform scrolls.
                byte[] stream = new byte[RECORD_SAMPLE_SIZE + RECORD_SAMPLE_SIZE / 2];
                int i, j, k, sum, samplesPerPoint;

                audioRecord.startRecording();

                // Ends when the record button clears mStarted (a normal stop), when a newer take
                // has replaced this task in mTask, or when the task is cancelled from onPause or the
                // save button.
                while (mStarted && mTask == this && !isCancelled()) {

                    // Move the last values to the start of the visualizer stream
                    j = 0;
                    k = RECORD_SAMPLE_SIZE;

                    // Copies bytes 50..74 to 0..24, leaving room for new points from index 25.
                    while (k < stream.length) {
                        stream[j++] = stream[k++];
                    }

                    // Keeps reading until the buffer is full, since one read may return fewer
                    // samples. A result of zero or less ends the fill early.
                    for (i = 0; i < bufferSize; ) {

                        int bufferReadResult;
                        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP){
                            bufferReadResult = audioRecord.read(buffer, i/2, bufferSize-i );
                        }else {
                            bufferReadResult = audioRecord.read(buffer, i, bufferSize - i);
                        }

                        i += bufferReadResult;

                        if (bufferReadResult <= 0) {
                            break;
                        }
                    }

                    bytes.position(0);
                    // New points are written after the 25 kept bytes.
                    j = RECORD_SAMPLE_SIZE / 2;
                    k = 0;
                    i = 0;
                    sum = 0;
                    // Number of samples averaged into each visualizer point. For example, a
                    // 3528-sample buffer gives samplesPerPoint = 70, so about 50 points per pass.
                    samplesPerPoint = bufferSize / RECORD_SAMPLE_SIZE;

                    while (i < bufferSize) {

                        sum += buffer[i];
                        // ByteBuffer writes big-endian by default, so reversing each short stores
                        // the little-endian order that WAV uses.
                        bytes.putShort(Short.reverseBytes(buffer[i]));

                        // Emits one point when samplesPerPoint samples have been summed or the
                        // buffer ends, and stops once stream is full. For example, an average of
                        // 1000 gives 1000 * 128 / 2000 = 64.
                        if ((k == samplesPerPoint || i + 1 == bufferSize) && j < stream.length) {
                            stream[j++] = (byte) ((sum / k) * 128 / RECORD_AMPLITUDE);
                            sum = 0;
                            k = 0;
                        }

                        i = i + 1;
                        k = k + 1;
                    }

                    // The whole byte buffer is written on each pass.
                    out.writeData(bytes.array());

                    publishProgress(stream);
                }

                audioRecord.stop();
                audioRecord.release();
                //We need to update header with new modified data
                out.writeHeader((short)1,  RECORD_FREQUENCY, (short) 16);
                out.closeWav();
                // An empty data section means nothing was captured; it is reported as an error and
                // no processing runs.
                if (out.getDataSize() == 0) {
                    mError = "Recording error";
                }
                out = null;
                output = null;
                // Null marks the end of the take for onProgressUpdate.
                publishProgress(output);
            } catch (Throwable t) {
                // Any failure, including an AudioRecord that cannot be created or started, ends up
                // here. The recorder is released and the file closed, a failure without a message
                // is named by its type, and timer and state are reset so the UI stops counting.
                if (audioRecord != null) {audioRecord.release();}
                try {if (out != null) {out.closeWav();}} catch (IOException e) {}
                mError = t.getMessage() != null ? t.getMessage() : t.toString();
                mTimerseconds = 0;
                mStarted = false;
                output = null;
                publishProgress(output);
            }

            return null;
        }

        @SuppressLint("ShowToast")
        @Override
        protected void onProgressUpdate(byte[]... values) {

            // Runs on the UI thread for each published value, including the final null.
            mVisualizer.updateVisualizer(values[0]);

            // An error toast takes precedence, so a failed take is never processed.
            if (mError != null) {

                Toast.makeText(RecordActivity.this, mError, Toast.LENGTH_LONG).show();

            } else if (values[0] == null  && !isCancelled() && !isFinishing()) {

                // Processing starts only on the final null, and not after cancellation or while
                // the activity is finishing.
                ProgressDialog pr = ProgressDialog.show(RecordActivity.this, "", getResources().getString(R.string.loading));
                pr.setOnDismissListener(mDismiss);

                WavTreatment tr = new WavTreatment(pr);

                File from = new File(VoxFx.SOUNDS_DIRECTORY  + VoxFx.SOUND_TEMPORARY);
                File to = new File(VoxFx.SOUNDS_DIRECTORY + VoxFx.SOUND_NORMAL);
                // Renames the temporary take to the SOUND_NORMAL name before the treatment thread
                // starts.
                from.renameTo(to);

                // Treatment runs off the UI thread and holds the dialog it was given.
                Thread t = new Thread(tr);
                t.start();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares its id handling with the popup menu through menu.
        return menu(item.getItemId());
    }

    public void showPopup(View v) {
        // PopupMenu needs Honeycomb or later; older devices go straight to the settings entry.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    return menu(item.getItemId());
                }
            });
            popup.show();
        }
        else {
            menu(R.id.callerid);
        }
    }

    /**
     * Returns true when the id was handled here, and false for any other id so the system can
     * handle it.
     */
    private boolean menu(int id) {
        boolean terminate = true;

        switch (id) {
            case R.id.callerid:

                Intent i = new Intent(this, SettingsActivity.class);
                // Starts settings in a new task, clears any copy of it above, and keeps it out of
                // the recents list.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(i);
                break;

            case R.id.terms:

                // Opens the terms page in whatever app handles web links.
                String url = "http://ciamedia.com/general-terms-conditions/";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;

            default:
                terminate = false;
                break;
        }
        return terminate;
    }
}
