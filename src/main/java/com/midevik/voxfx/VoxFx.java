/*
 * Shared constants: where sounds are stored, the WAV file names used for recordings, effects and
 * the ringtone, a frequency value, and ad settings.
 */
package com.midevik.voxfx;

import android.os.Environment;

public class VoxFx {
    public static final boolean ACTIVATE_ADS = true;

    /**
     * The storage root's path plus "/VoxFx/"; since it ends in a slash, callers append a bare file
     * name such as tmp.wav to get a full path.
     */
    public static final String SOUNDS_DIRECTORY = Environment.getExternalStorageDirectory() +
            "/VoxFx/";

    public static final String SOUND_TEMPORARY = "tmp.wav";
    public static final String SOUND_SAVED_1 = "track_1.wav";
    public static final String SOUND_SAVED_2 = "track_2.wav";
    public static final String SOUND_SAVED_3 = "track_3.wav";
    public static final String SOUND_SAVED_4 = "track_4.wav";
    public static final String SOUND_SAVED_5 = "track_5.wav";
    public static final String SOUND_NORMAL = "normalVoice.wav";
    public static final String SOUND_PITCHSHIFT = "pitchshiftVoice.wav";
    public static final String SOUND_HELL = "hellVoice.wav";

    public static final String SOUND_RINGTONE = "ringtone_voxfx.wav";
    public static final String SOUND_RINGTONE_TITLE = "Ringtone Vox&Fx";

    public static final int FREQUENCY = 44100;
    public static final String AD_UNIT_ID_BANNERS = "YOUR_BANNER_AD_UNIT_ID";
    public static final String AD_UNIT_ID_INSTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
}
