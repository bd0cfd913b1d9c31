/*
 * Drives native FMOD-based code to play WAV files from the sounds directory and to render
 * effect-processed copies of a recording. Processing runs as a Runnable: run creates the native
 * system, starts CreateFX from the input to the output file, polls Update until isProcessed
 * reports -1, then releases it. When the output is the pitchshift file, a second pass with the
 * hell effect renders the hell file from the same input. The Context constructor sets FMOD up for
 * playback and stop tears it down, while the ProgressDialog constructors are for processing and
 * dismiss the dialog when run ends.
 */
package com.midevik.voxfx.tool;

import android.app.ProgressDialog;
import android.content.Context;

import com.midevik.voxfx.VoxFx;

import java.io.File;

import org.fmod.FMOD;

public class WavTreatment implements Runnable {

    public static final int PITCHSHIFT_EFFECT = 1;

    public static final int TREMOLO_EFFECT = 2;

    public static final int DISTORSION_EFFECT = 3;

    public static final int FLANGE_EFFECT = 4;

    public static final int REVERB_EFFECT = 5;

    public static final int ECHO_EFFECT = 6;

    public static final int HELL_EFFECT = 7;

    /**
     * Index 0 is the input, 1 the output and 2 the hell output used only in the pitchshift pass;
     * the five-argument constructor leaves index 2 null.
     */
    private String filenames[] = new String[3];
    private float mFrequency;
    private int mReverse;
    private ProgressDialog mLoading;
    private org.fmod.FMOD mFMODAudioDevice;

    /**
     * @param pLoading
     * @param pInput
     * @param pOutput
     * @param pFrequency
     * @param pReverse
     */
    public WavTreatment(ProgressDialog pLoading, String pInput, String pOutput, float pFrequency,
                        int pReverse) {
        mLoading = pLoading;
        filenames[0] = pInput;
        filenames[1] = pOutput;
        mFrequency = pFrequency;
        // A pReverse of 1 becomes -1 and any other value becomes 1, the sign passed as the native
        // reverse argument.
        mReverse = 1;
        if (pReverse == 1) {
            mReverse = -1;
        }
    }

    /**
     * @param pLoading
     */
    public WavTreatment(ProgressDialog pLoading) {
        mLoading = pLoading;
        filenames[0] = VoxFx.SOUND_NORMAL;
        filenames[1] = VoxFx.SOUND_PITCHSHIFT;
        filenames[2] = VoxFx.SOUND_HELL;

        // Turns on the pitchshift effect natively before run; run swaps it for the hell effect
        // after the first pass.
        ActiveEffect(PITCHSHIFT_EFFECT);

        mFrequency = 0.0f;
        mReverse = 1;
    }

    /**
     * @param pContext
     */
    public WavTreatment(Context pContext) {
        mLoading = null;
        filenames[0] = VoxFx.SOUND_NORMAL;
        filenames[1] = VoxFx.SOUND_PITCHSHIFT;
        filenames[2] = VoxFx.SOUND_HELL;

        // Playback setup: FMOD is initialised with the Context, then the native system is created
        // and initialised; mLoading stays null so stop will release it.
        mFMODAudioDevice = new FMOD();
        FMOD.init(pContext);
        Create();
        Init();
    }

    /**
     * Releases the effect and the FMOD device when no loading dialog is used.
     */
    public void stop() {
        if (mLoading == null) {
            ReleaseFX();
            Destroy();
            FMOD.close();
        }
    }

    /**
     * @param pName
     * @param pFrequency
     * @param pReverse
     * @return true if the file exists and playback started
     */
    public boolean play(String pName, int pFrequency, int pReverse) {
        int reverse = 1;
        File file = new File(VoxFx.SOUNDS_DIRECTORY + pName);
        if (pReverse == 1) {
            reverse = -1;
        }
        // PlayFile is only called when the file exists, and a native result of -1 counts as
        // failure.
        return file.exists() && PlayFile(VoxFx.SOUNDS_DIRECTORY + pName, pFrequency, reverse) != -1;
    }

    @Override
    public void run() {

        // Outside the pitchshift chain, any system left by an earlier Create/Init is destroyed
        // before a fresh Create.
        if (VoxFx.SOUND_PITCHSHIFT.compareTo(filenames[1]) != 0) {
            Destroy();
        }

        Create();

        CreateFX(VoxFx.SOUNDS_DIRECTORY + filenames[0], VoxFx.SOUNDS_DIRECTORY + filenames[1],
                mFrequency, mReverse);

        // Poll until the native side reports the processing is done (-1)
        boolean processing = true;
        // Spins without sleeping, calling Update each time, until isProcessed returns -1.
        while (processing) {
            Update();

            if (isProcessed() == -1) {
                processing = false;
            }
        }

        ReleaseFX();
        Destroy();
        // Pitchshift chain only: swaps the active effect to hell and renders filenames[0] again
        // into filenames[2], e.g. normalVoice.wav into hellVoice.wav.
        if (VoxFx.SOUND_PITCHSHIFT.compareTo(filenames[1]) == 0) {
            ActiveEffect(HELL_EFFECT);
            RemoveEffect(PITCHSHIFT_EFFECT);

            Create();

            CreateFX(VoxFx.SOUNDS_DIRECTORY + filenames[0], VoxFx.SOUNDS_DIRECTORY + filenames[2],
                    mFrequency, mReverse);

            processing = true;
            while (processing) {
                Update();

                if (isProcessed() == -1) {
                    processing = false;
                }
            }

            ReleaseFX();
            Destroy();
        }
        // For other outputs a new system is created and initialised after processing, leaving it
        // ready for playback as the Context constructor does.
        if (VoxFx.SOUND_PITCHSHIFT.compareTo(filenames[1]) != 0) {
            Create();
            Init();
        }
        if (mLoading != null) {
            try {
                // Exceptions from dismissing the dialog are ignored so run still finishes.
                mLoading.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public native void ActiveEffect(int index);

    public native void RemoveEffect(int index);

    private native int Create();

    private native int Init();

    public native int StopFile();

    private native int Destroy();

    public native double isProcessed();

    private native int PlayFile(String filename, float frequence, int reverse);

    private native int CreateFX(String filename, String filename2, float frequence, int reverse);

    private native int ReleaseFX();

    public native int Update();

    static {
        // Loads fmod before main; the native methods here are resolved from these libraries when
        // the class loads.
        System.loadLibrary("fmod");
        System.loadLibrary("main");
    }

}
