/*
 * Helpers shared by the audio tests. folder empties the sounds directory, sine builds a test tone,
 * and write stores samples through the app's WavWriter. read parses the standard 44-byte WAV
 * header and asserts its fields before returning the samples, and zeroCrossings counts sign
 * changes so tests can compare pitch.
 */
package com.midevik.voxfx;

import com.midevik.voxfx.tool.WavWriter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** Writes test sounds with the app's WavWriter into the sounds folder and reads WAV files back. */
public final class Wavs {
    /**
     * Deletes only the files directly inside the folder. listFiles returns null when the path is
     * not a directory, and the loop then throws.
     */
    public static File folder() {
        File folder = new File(VoxFx.SOUNDS_DIRECTORY);
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        return folder;
    }

    public static short[] sine(int count, double frequency) {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            // The amplitude is 8000 out of 32767. If FREQUENCY is 44100, a 441 Hz tone repeats
            // every 100 samples.
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * frequency * i / VoxFx.FREQUENCY));
        }
        return samples;
    }

    public static void write(String name, short[] samples) throws IOException {
        WavWriter writer = new WavWriter(VoxFx.SOUNDS_DIRECTORY);
        writer.openWav(name);
        // The header is written before the data and again after it, so its size fields can count
        // the data; read asserts that those sizes match the file length.
        writer.writeHeader((short) 1, VoxFx.FREQUENCY, (short) 16);
        // Two little-endian bytes per sample, the byte order WAV uses.
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(samples);
        writer.writeData(bytes.array());
        writer.writeHeader((short) 1, VoxFx.FREQUENCY, (short) 16);
        writer.closeWav();
    }

    /** The samples of a mono 16-bit 44100 Hz WAV file whose header sizes match its length. */
    public static short[] read(String name) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(new File(VoxFx.SOUNDS_DIRECTORY + name).toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // These are the standard WAV offsets: channel count at 22, sample rate at 24 and bit depth
        // at 34.
        assertEquals("RIFF", new String(bytes.array(), 0, 4));
        assertEquals("WAVEfmt ", new String(bytes.array(), 8, 8));
        assertEquals(1, bytes.getShort(22));
        assertEquals(VoxFx.FREQUENCY, bytes.getInt(24));
        assertEquals(16, bytes.getShort(34));
        // For 100 samples, the file has 244 bytes: the RIFF size must be 236 and the data size at
        // offset 40 must be 200.
        assertEquals(bytes.capacity() - 8, bytes.getInt(4));
        assertEquals(bytes.capacity() - 44, bytes.getInt(40));
        // An odd trailing byte is dropped by the integer division.
        short[] samples = new short[(bytes.capacity() - 44) / 2];
        ((ByteBuffer) bytes.position(44)).asShortBuffer().get(samples);
        return samples;
    }

    public static int zeroCrossings(short[] samples) {
        int count = 0;
        for (int i = 1; i < samples.length; i++) {
            // A zero sample counts as non-negative, so only a step across from below zero, or
            // back, is counted.
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                count++;
            }
        }
        return count;
    }
}
