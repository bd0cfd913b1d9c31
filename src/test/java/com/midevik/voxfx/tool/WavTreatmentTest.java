/*
 * Runs WavTreatment on files in the sounds folder. setUp writes a one-second 441 Hz sine as in.wav
 * and builds a treatment from in.wav to out.wav with 0 for both numeric arguments. Each test turns
 * effects on or off, runs the treatment and reads out.wav back with Wavs.read. Pitch is judged by
 * zero crossings, speed by sample count and reverse by a ramp, while the other effects only have
 * to change the samples.
 */
package com.midevik.voxfx.tool;

import com.midevik.voxfx.VoxFx;
import com.midevik.voxfx.Wavs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The native treatment's rules, driven as the save dialog drives it. */
@RunWith(RobolectricTestRunner.class)
public class WavTreatmentTest {
    /**
     * One second of samples at 44100 per second.
     */
    private static final int COUNT = 44100;
    private WavTreatment mTreatment;

    @Before
    public void setUp() throws Exception {
        Wavs.folder();
        Wavs.write("in.wav", Wavs.sine(COUNT, 441));
        mTreatment = new WavTreatment(null, "in.wav", "out.wav", 0, 0);
        mTreatment.RemoveEffect(0);
    }

    @Test
    public void pitchShiftsChangeThePitchAndKeepTheLength() throws Exception {
        int original = Wavs.zeroCrossings(Wavs.sine(COUNT, 441));
        mTreatment.ActiveEffect(WavTreatment.PITCHSHIFT_EFFECT);
        mTreatment.run();
        short[] helium = Wavs.read("out.wav");
        assertEquals(COUNT, helium.length);
        // Helium is expected to raise the crossing count by half, to within 0.1, while the length
        // stays COUNT.
        assertEquals(1.5, Wavs.zeroCrossings(helium) / (double) original, 0.1);

        mTreatment.ActiveEffect(WavTreatment.HELL_EFFECT);
        // The same treatment keeps its effects between runs, so the pitch shift is removed before
        // the second run is judged.
        mTreatment.RemoveEffect(WavTreatment.PITCHSHIFT_EFFECT);
        mTreatment.run();
        short[] hell = Wavs.read("out.wav");
        assertEquals(COUNT, hell.length);
        assertEquals(0.6, Wavs.zeroCrossings(hell) / (double) original, 0.1);
    }

    @Test
    public void theSpeedChangesTheLengthAndReverseReverses() throws Exception {
        new WavTreatment(null, "in.wav", "out.wav", 10000, 0).run();
        // A speed of 10000 is expected to give 44100 × 44100 / 54100 = 35948 samples, and -10000
        // to give 44100 × 44100 / 34100 = 57032, each within 1. The product 1944810000 still fits
        // in an int.
        assertEquals(COUNT * 44100 / 54100, Wavs.read("out.wav").length, 1);
        new WavTreatment(null, "in.wav", "out.wav", -10000, 0).run();
        assertEquals(COUNT * 44100 / 34100, Wavs.read("out.wav").length, 1);

        short[] ramp = new short[1000];
        for (int i = 0; i < ramp.length; i++) {
            // Ramp values run from 0 to 9990 and are all distinct, so each reversed position is
            // checked exactly.
            ramp[i] = (short) (i * 10);
        }
        // This overwrites in.wav only for this test, because setUp writes the sine again before
        // every test.
        Wavs.write("in.wav", ramp);
        new WavTreatment(null, "in.wav", "out.wav", 0, 1).run();
        short[] reversed = Wavs.read("out.wav");
        for (int i = 0; i < ramp.length; i++) {
            assertEquals(ramp[ramp.length - 1 - i], reversed[i]);
        }
    }

    @Test
    public void eachEffectChangesTheSamples() throws Exception {
        short[] plain = Wavs.sine(COUNT, 441);
        for (int effect : new int[] {WavTreatment.TREMOLO_EFFECT, WavTreatment.FLANGE_EFFECT,
                WavTreatment.REVERB_EFFECT, WavTreatment.ECHO_EFFECT}) {
            mTreatment.RemoveEffect(0);
            mTreatment.ActiveEffect(effect);
            mTreatment.run();
            short[] treated = Wavs.read("out.wav");
            assertEquals(COUNT, treated.length);
            // Only a difference from the plain sine is checked, not its shape; the effect number
            // in the message names the one that failed.
            assertFalse("effect " + effect, java.util.Arrays.equals(plain, treated));
        }
    }

    @Test
    public void anUnreadableInputEndsAtOnceWithNoOutput() {
        // setUp emptied the folder, so an out.wav left by an earlier test cannot make this pass.
        new WavTreatment(null, "missing.wav", "out.wav", 0, 0).run();
        assertFalse(new File(VoxFx.SOUNDS_DIRECTORY + "out.wav").exists());
    }

    @Test
    public void aWriterOpeningASecondFileCountsOnlyItsOwnData() throws Exception {
        // first.wav gets 100 bytes and no header; second.wav gets 10. read checks the header sizes
        // of second.wav against its own length, and 10 bytes give 5 samples, so none of the first
        // file's bytes may be counted.
        WavWriter writer = new WavWriter(VoxFx.SOUNDS_DIRECTORY);
        writer.openWav("first.wav");
        writer.writeData(new byte[100]);
        writer.closeWav();
        writer.openWav("second.wav");
        writer.writeHeader((short) 1, VoxFx.FREQUENCY, (short) 16);
        writer.writeData(new byte[10]);
        writer.writeHeader((short) 1, VoxFx.FREQUENCY, (short) 16);
        writer.closeWav();
        assertEquals(5, Wavs.read("second.wav").length);
    }
}
