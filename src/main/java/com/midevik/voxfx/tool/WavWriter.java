package com.midevik.voxfx.tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

@SuppressWarnings("ALL")

/**
 * WavWriter class definition
 */
public class WavWriter {
    private String mPath;
    private RandomAccessFile mOut;
    private int mDataSize;

    /**
     * WavWriter constructor
     * @param pPath -> path to write the file
     */
    public WavWriter(String pPath) {
        mPath = pPath;
        mOut = null;
        mDataSize = 0;

        File file = new File(mPath);
        if (!file.exists()) {
            // mPath is treated as a directory and must end with a separator, since file names are
            // concatenated onto it.
            file.mkdirs();
        }
    }

    /**
     * Open wav file at the destination of the pFileName
     * @param pFileName -> the name of the file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void openWav(String pFileName) throws FileNotFoundException, IOException {
        mOut = new RandomAccessFile(mPath + pFileName, "rw");
        // Without truncation, leftover bytes from a longer older file would follow the new data.
        mOut.setLength(0); // Set file length to 0, to prevent unexpected behavior in case
        // the file already existed
        mDataSize = 0; // A new file counts only its own data
    }

    /**
     *  Close the wav file
     * @throws IOException
     */
    public void closeWav() throws IOException {
        if (mOut != null) {
            mOut.close();
            mOut = null;
        }
    }

    /**
     *  Write the wav header
     * @param pNbChannel -> the number of the channel in the wav file
     * @param pFrequency -> the frequency of the wav file
     * @param pNbBitsPerSample -> number of bit per sample
     * @throws IOException
     */
    public void writeHeader(short pNbChannel, int pFrequency,
                            short pNbBitsPerSample) throws IOException {
        // Bytes per sample frame, e.g. 2 channels at 16 bits gives 4.
        short blockAlign = (short) (pNbChannel * pNbBitsPerSample / 8);
        // For example 44100 Hz with a block align of 4 gives 176400 bytes per second.
        int bytesPerSec = pFrequency * blockAlign;

        // Can be called again after all data is written to refresh the sizes, since mDataSize
        // grows with each writeData.
        mOut.seek(0); // Write header at beginning of the file

        // Chunk ID : "RIFF"
        mOut.writeBytes("RIFF");

        // Chunk Size
        mOut.writeInt(Integer.reverseBytes(36 + mDataSize));

        // Format : "WAVE"
        mOut.writeBytes("WAVE");

        // Subchunk1 ID : "fmt "
        mOut.writeBytes("fmt ");

        // Subchunk1 Size : 16 for pcm
        mOut.writeInt(Integer.reverseBytes(16));

        // Audio Format : PCM = 1
        mOut.writeShort(Short.reverseBytes((short) 1));

        // Num Channels
        mOut.writeShort(Short.reverseBytes(pNbChannel));

        // Sample Rate
        mOut.writeInt(Integer.reverseBytes(pFrequency));

        // Byte Rate
        mOut.writeInt(Integer.reverseBytes(bytesPerSec));

        // Block Align
        mOut.writeShort(Short.reverseBytes(blockAlign));

        // Bits per Sample
        mOut.writeShort(Short.reverseBytes(pNbBitsPerSample));

        // Subchunk2 ID : "data"
        mOut.writeBytes("data");

        // Subchunk2 Size
        mOut.writeInt(Integer.reverseBytes(mDataSize));
    }

    /**
     * Append audio data to the file and count its size
     * @param pByteArray -> the data to write
     * @throws IOException
     */
    public void writeData(byte[] pByteArray) throws IOException {
        // Data must follow a header written first, since the header occupies the first 44 bytes
        // and is rewritten in place.
        mOut.write(pByteArray);
        mDataSize += pByteArray.length;
    }

    /**
     * @return the number of data bytes written so far
     */
    public final int getDataSize() {
        return mDataSize;
    }
}
