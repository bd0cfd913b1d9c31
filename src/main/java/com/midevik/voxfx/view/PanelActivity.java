/*
 * Runs the screen where a recorded voice is played back with selectable effects, a pitch setting
 * and a reverse switch, and where the processed result is saved under a name. Six parallel arrays
 * hold each effect's button, LED and selected flag, and the player receives effect numbers one
 * higher than the array index. Effects 1 and 3 are never activated on the player; instead they
 * choose which source file is played or saved. onStart builds a fresh WavTreatment each time, and
 * onResume re-applies the selected effects to it. Playback is polled every 500 ms by a Timer, and
 * saving runs on its own thread from SaveDialog.
 */
package com.midevik.voxfx.view;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.midevik.voxfx.R;
import com.midevik.voxfx.VoxFx;
import com.midevik.voxfx.tool.GoogleAnalyticsWrapper;
import com.midevik.voxfx.tool.WavTreatment;
import com.midevik.voxfx.widget.Interstitial;
import com.kskkbys.rate.RateThisApp;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PanelActivity extends FragmentActivity
{
    // effects
    private static int[] frequencyTab = {-10000, -5000, 0, 5000, 10000};
    /**
     * Parallel arrays indexed by effect number minus 1: index 0 is helium (effect 1), index 2 is
     * monster (effect 3), index 4 is reverb (effect 5) and index 5 is echo (effect 6).
     */
    private ImageButton[] mEffects = new ImageButton[6];
    private boolean[] mEffectsSelected = new boolean[6];
    private ImageView[] mEffectsLeds = new ImageView[6];

    // parameter components
    private SeekBar mFrequency = null;
    private SeekBar mReverse = null;

    // play components
    private ImageButton mPlay = null;
    private ScaleAnimation mPlayAnimation = null;
    private Timer mTimer = new Timer();

    private Button mSave = null;
    private Button mGoLibrary = null;

    // play thread
    private WavTreatment mPlayer = null;

    // tuto
    private RelativeLayout mTuto = null;
    private Button mTutoButton = null;

    // other
    private boolean mIsPlaying = false;

    private TextView mNorm = null;
    private TextView mRev = null;
    private TextView mFaster = null;
    private TextView mSlower = null;

    public void onWindowFocusChanged (boolean hasFocus)   //bien centrer le bouton PLAY par rapport a sa netiette !!
    {
        // getWidth and getHeight return 0 until layout has run, so the play button and wave image
        // are sized here and kept INVISIBLE until then. For a 400 px high parent the button
        // becomes 200 px and the wave 210 px (400 / 1.9), leaving the wave slightly larger than
        // the button.
        View myView = ((View) mPlay.getParent());
        mPlay.getLayoutParams().height = (int)(myView.getHeight()/2.0f);
        mPlay.getLayoutParams().width = (int)(myView.getWidth()/2.0f);
        mPlay.setVisibility(View.VISIBLE);

        ImageView img = (ImageView) findViewById(R.id.player_wave);
        if (img != null)
        {
            (img.getLayoutParams()).height = (int)(myView.getHeight()/1.9f);
            (img.getLayoutParams()).width = (int)(myView.getWidth()/1.9f);
            img.setVisibility(View.VISIBLE);
        }

        ImageView img_reverse_bar = (ImageView) findViewById(R.id.image_reverse);
        SeekBar reverse_seekbar = (SeekBar) findViewById(R.id.reverse_bar);
        // The reverse bar is stretched to 2.1 times its background image; for a 100 px image the
        // bar is 210 px wide.
        if (reverse_seekbar != null && img_reverse_bar  != null){reverse_seekbar.getLayoutParams().width = (int)(img_reverse_bar.getWidth() * 2.1f);}
    }

    /**
     * Returns false the first time and creates a marker file, so later calls return true. If
     * creating the file fails, the error is printed, the result stays false, and the next call
     * tries again.
     */
    public boolean advertise()
    {
        boolean alreadyExits = false;
        File file = new File(VoxFx.SOUNDS_DIRECTORY + "first");
        if (file.exists()) {alreadyExits = true;}
        else
        {
            try {file.createNewFile();}
            catch (IOException e) {e.printStackTrace();}
        }
        return alreadyExits;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);

        // Stores this instance in a static field so it can be reached from RecordActivity, until
        // onDestroy clears it.
        RecordActivity.sPanelActivity = this;

        RateThisApp.mLaunchTimes += 1;
        BannerHelper.loadAd((AdView)findViewById(R.id.ad_view));
        GoogleAnalyticsWrapper.getInstance().sendEvent("PanelActivity", "Go");

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Raises the music stream to level 4 only when it is lower, and FLAG_SHOW_UI shows the
        // system volume panel while doing so.
        if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) < 4) {audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, AudioManager.FLAG_SHOW_UI);}

        Typeface fontDuepunt = Typeface.createFromAsset(getAssets(), "duepuntozero_regular.otf");

        // initialize the effects
        mEffects[0] = (ImageButton) findViewById(R.id.button_effect_helium);
        mEffects[0].setOnClickListener(mEffectClick);
        mEffectsLeds[0] = (ImageView) findViewById(R.id.button_effect_helium_selected);
        mEffects[1] = (ImageButton) findViewById(R.id.button_effect_tremolo);
        mEffects[1].setOnClickListener(mEffectClick);
        mEffectsLeds[1] = (ImageView) findViewById(R.id.button_effect_tremolo_selected);
        mEffects[2] = (ImageButton) findViewById(R.id.button_effect_monster);
        mEffects[2].setOnClickListener(mEffectClick);
        mEffectsLeds[2] = (ImageView) findViewById(R.id.button_effect_monster_selected);
        mEffects[3] = (ImageButton) findViewById(R.id.button_effect_flange);
        mEffects[3].setOnClickListener(mEffectClick);
        mEffectsLeds[3] = (ImageView) findViewById(R.id.button_effect_flange_selected);
        // Echo sits at index 5 and reverb at index 4, matching effect numbers 6 and 5 passed to
        // the player.
        mEffects[5] = (ImageButton) findViewById(R.id.button_effect_echo);
        mEffects[5].setOnClickListener(mEffectClick);
        mEffectsLeds[5] = (ImageView) findViewById(R.id.button_effect_echo_selected);
        mEffects[4] = (ImageButton) findViewById(R.id.button_effect_reverb);
        mEffects[4].setOnClickListener(mEffectClick);
        mEffectsLeds[4] = (ImageView) findViewById(R.id.button_effect_reverb_selected);


        mNorm = (TextView) findViewById(R.id.rev_norm);
        mNorm.setTypeface(fontDuepunt);
        mRev = (TextView) findViewById(R.id.rev_rev);
        mRev.setTypeface(fontDuepunt);

        mFaster = (TextView) findViewById(R.id.frequency_faster);
        mFaster.setTypeface(fontDuepunt);
        mSlower = (TextView) findViewById(R.id.frequency_slower);
        mSlower.setTypeface(fontDuepunt);

        for (int i = 0; i < mEffectsSelected.length; i++) {mEffectsSelected[i] = false;}

        // initalize our components
        mFrequency = (SeekBar) findViewById(R.id.frequency_bar);
        mReverse = (SeekBar) findViewById(R.id.reverse_bar);

        ImageView img = (ImageView) findViewById(R.id.player_wave);
        img.setVisibility(View.INVISIBLE);
        mPlay = (ImageButton) findViewById(R.id.play);
        mPlay.setVisibility(View.INVISIBLE);
        // initialize our animations
        mPlayAnimation = new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mPlayAnimation.setInterpolator(new LinearInterpolator());
        mPlayAnimation.setRepeatCount(0);
        mPlayAnimation.setDuration(700);
        mPlayAnimation.setFillAfter(true);
        mPlayAnimation.setFillEnabled(true);
        // our listeners
        mPlay.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A second tap while playing stops the player and restores the play icon.
                if (mIsPlaying)
                {
                    mIsPlaying = false;
                    mPlayer.StopFile();
                    mTimer.purge();
                    mPlay.setImageResource(R.drawable.record_btn_play);
                    mPlay.clearAnimation();
                }
                else
                {
                    // The raw progress is mapped through frequencyTab; for example, progress 4
                    // gives 10000 and progress 0 gives -10000.
                    int frequency = frequencyTab[mFrequency.getProgress()];
                    int reverse = mReverse.getProgress();
                    String sound = VoxFx.SOUND_NORMAL;

                    Map<String, String> tutoValues = new HashMap<String, String>();
                    tutoValues.put("Helium"		, mEffectsSelected[0] ? "true" : "false" );
                    tutoValues.put("Tremolo"	, mEffectsSelected[1] ? "true" : "false" );
                    tutoValues.put("Hell"		, mEffectsSelected[2] ? "true" : "false" );
                    tutoValues.put("Flange"		, mEffectsSelected[3] ? "true" : "false" );
                    tutoValues.put("Reverb"		, mEffectsSelected[4] ? "true" : "false" );
                    tutoValues.put("Echo"		, mEffectsSelected[5] ? "true" : "false" );
                    tutoValues.put("Frequency"	, "" + frequency);
                    tutoValues.put("Reverse"	, reverse == 1 ? "true" : "false");

                    // pick the file matching the selected voice effect
                    if (mEffectsSelected[0] != mEffectsSelected[2])
                    {
                        if (mEffectsSelected[0]) {sound = VoxFx.SOUND_PITCHSHIFT;}
                        if (mEffectsSelected[2]) {sound = VoxFx.SOUND_HELL;}
                    }
                    // play it
                    if (!mPlayer.play(sound,frequency,reverse)) {Toast.makeText(PanelActivity.this, "Cannot find the record", Toast.LENGTH_LONG).show();}
                    else
                    {
                        mIsPlaying = true;
                        mPlay.setImageResource(R.drawable.record_btn_stop);
                        mPlay.startAnimation(mPlayAnimation);
                        mTimer.purge();
                        // The task first runs at once and then every 500 ms on the timer's own
                        // thread. When isProcessed reports -1, the task cancels itself and hands
                        // the button reset to the UI thread, because views may only be changed
                        // there.
                        mTimer.scheduleAtFixedRate(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                mIsPlaying = true;
                                mPlayer.Update();
                                if (mPlayer.isProcessed() == -1)
                                {
                                    this.cancel();
                                    mIsPlaying = false;
                                    runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            mPlay.clearAnimation();
                                            mPlay.setImageResource(R.drawable.record_btn_play);
                                        }
                                    });
                                }
                            }
                        }, 0, 500);

                    }
                }
            }
        });

        mSave = (Button) findViewById(R.id.save);
        mSave.setTypeface(fontDuepunt);
        mSave.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {showSaveDialog();}});

        mGoLibrary = (Button) findViewById(R.id.go_library);
        mGoLibrary.setTypeface(fontDuepunt);
        mGoLibrary.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {startActivity(new Intent(getApplicationContext(), MediaPlayerActivity.class));}});

        // config tuto
        mTuto = (RelativeLayout) findViewById(R.id.tuto_layout);
        mTutoButton = (Button) findViewById(R.id.tuto_button);
        // The help button shows the tutorial overlay, and the overlay's own button hides it again.
        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) {

            Map<String, String> tutoValues = new HashMap<String, String>();
            tutoValues.put("Tuto", "Playback");

            mTuto.setVisibility(View.VISIBLE);
        }});
        mTutoButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {mTuto.setVisibility(View.INVISIBLE);}});

    }

    @Override
    public void onBackPressed()
    {
        // While the tutorial overlay is visible, Back only closes it and does not leave the
        // screen.
        if (mTuto.isShown()) {mTuto.setVisibility(View.INVISIBLE);}
        else
        {
            // The interstitial is shown only once the marker file already existed, so the first
            // exit passes without an ad.
            if (advertise() == true){(new Interstitial()).displayAd();}
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The player was replaced in onStart, so the saved selections are applied to it again.
        // Indexes 0 and 2 are skipped because they pick the source file rather than being player
        // effects; for example, a selected reverb at i = 4 calls ActiveEffect(5).
        mPlayer.RemoveEffect(0);
        for (int i = 0; i < 6; i++)
        {
            // Both conditions must hold: the effect is selected and it is not one of the two
            // file-choosing effects.
            if (mEffectsSelected[i] && (i != 0 && i != 2)) {mPlayer.ActiveEffect(i + 1);}
        }

        // Resets the button in case playback ended or was stopped while the screen was away.
        mPlay.clearAnimation();
        mPlay.setImageResource(R.drawable.record_btn_play);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // mPlayer is null only before the first onStart of this instance, and that is how a first
        // start is told apart from a return from the background.
        boolean firstStart = (mPlayer == null);
        mPlayer = new WavTreatment(this);

        // setEffect toggles rather than sets, so effects 5 and 6 become selected on the first start
        // only. Later starts keep the user's choice, which onResume applies to the new player.
        if (firstStart) {setEffect(5); setEffect(6);}
    }

    @Override
    protected void onStop()
    {
        // Stops the player when the screen leaves the foreground; a new player is built in the
        // next onStart.
        mTimer.purge();
        mPlayer.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // A newer panel may already have taken the static field; only this instance is dropped.
        if (RecordActivity.sPanelActivity == this) {RecordActivity.sPanelActivity = null;}
        super.onDestroy();
    }

    private void showSaveDialog()
    {
        FragmentManager fm = getSupportFragmentManager();
        // Passes the raw seek bar progress rather than the mapped frequency; the dialog looks up
        // frequencyTab itself when it saves.
        DialogFragment myDialog = SaveDialog.newInstance(mFrequency.getProgress(), mReverse.getProgress(),
                mEffectsSelected[0], mEffectsSelected[2]);
        myDialog.show(fm, "fragment_save_dialog");
    }

    private View.OnClickListener mEffectClick = new View.OnClickListener() {public void onClick(View view)
    {
        // Each effect button's tag must parse as an integer from 1 to 6. Other values throw
        // NumberFormatException, or go out of the arrays' bounds in setEffect.
        int effect = Integer.parseInt(view.getTag().toString());

        setEffect(effect);
    }};

    /**
     * Toggles effect indexEffect (1..6): it flips the flag at indexEffect - 1 and shows or hides
     * the matching LED. On selection, only effects other than 1 and 3 are activated on the player;
     * on deselection, RemoveEffect is called for any index.
     */
    private void setEffect(int indexEffect)
    {
        if (mEffectsSelected[indexEffect-1] == false)
        {
            if (indexEffect != 1 && indexEffect != 3) {mPlayer.ActiveEffect(indexEffect);}
            mEffectsLeds[indexEffect-1].setVisibility(View.VISIBLE);
            mEffectsSelected[indexEffect-1] = true;
        }
        else
        {
            mPlayer.RemoveEffect(indexEffect);
            mEffectsSelected[indexEffect-1] = false;
            mEffectsLeds[indexEffect-1].setVisibility(View.INVISIBLE);
        }
    }

    public static class SaveDialog extends DialogFragment
    {
        /**
         * Stores the settings in the fragment's arguments bundle, which the framework keeps when
         * it recreates the fragment, so the save click still reads the values chosen when the
         * dialog opened.
         */
        public static DialogFragment newInstance(int frequency,int reverse,boolean pitchshift,boolean hell)
        {
            DialogFragment dialog = new SaveDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("frequency", frequency);
            bundle.putInt("reverse", reverse);
            bundle.putBoolean("pitchshift", pitchshift);
            bundle.putBoolean("hell", hell);
            dialog.setArguments(bundle);
            return dialog;
        }

        private EditText mEditTagRecord = null;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Drops the dialog's title bar; the layout supplies its own content.
            setStyle(STYLE_NO_TITLE, 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Gives the dialog window a transparent background so that only the inflated layout is
            // drawn.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            final View view = inflater.inflate(R.layout.dialog_save, container, false);
            mEditTagRecord = (EditText)view.findViewById(R.id.editTagRecord);

            final FragmentActivity myActivity = getActivity();
			final String myLoading = getResources().getString(R.string.loading);

            view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    String input = VoxFx.SOUND_NORMAL;
                    File folder = new File(VoxFx.SOUNDS_DIRECTORY);

                    // An empty name is rejected with a toast and the dialog stays open.
                    if (mEditTagRecord.getText().length() <= 0) {Toast.makeText(myActivity, "Track name field is empty", Toast.LENGTH_LONG).show();}
                    else
                    {
                        if (!folder.exists()){folder.mkdir();myActivity.onBackPressed();}

                        
                        // Any existing file with the same target name, for example
                        // "recorded_test.wav" for the name "test", is deleted first. Its
                        // MediaStore row is removed by matching the DATA column to the file's
                        // absolute path.
                        for (File file : folder.listFiles())
                        {
                            if (file.getName().equals("recorded_" + mEditTagRecord.getText() + ".wav"))
                            {
                                final Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                                // getActivity can return null when the fragment is detached, so
                                // the ContentResolver is looked up only while it is attached.
                                if (uri != null && SaveDialog.this.getActivity() != null)
                                {
                                    ContentResolver co = SaveDialog.this.getActivity().getContentResolver();
                                    if (co != null)
                                    {
                                        co.delete(uri, MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"", null);
                                    }
                                }
                                file.delete();
                            }
                        }


                        // Uses the same source-file choice as playback: exactly one of pitchshift
                        // or hell selects its own file, otherwise the normal recording is used.
                        if (SaveDialog.this.getArguments().getBoolean("pitchshift") !=
                                SaveDialog.this.getArguments().getBoolean("hell"))
                        {
                            if (SaveDialog.this.getArguments().getBoolean("pitchshift")) {input = VoxFx.SOUND_PITCHSHIFT;}
                            if (SaveDialog.this.getArguments().getBoolean("hell")) {input = VoxFx.SOUND_HELL;}
                        }

                        // Processing runs on a new thread so the UI is not blocked while the
                        // progress dialog is shown, and the save dialog is dismissed without
                        // waiting for it to finish.
                        WavTreatment tr = new WavTreatment(ProgressDialog.show(myActivity, "", myLoading), input,
                                "recorded_" + mEditTagRecord.getText() + ".wav",
                                frequencyTab[SaveDialog.this.getArguments().getInt("frequency")], SaveDialog.this.getArguments().getInt("reverse"));
                        new Thread(tr).start();
                        SaveDialog.this.dismiss();
                    }
                }
            });
            return view;
        }
    }

    public static void setMargins (View v, int l, int t, int r, int b)
    {
        // Changes margins only when the view's layout params support them; otherwise it does
        // nothing. requestLayout makes the new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
