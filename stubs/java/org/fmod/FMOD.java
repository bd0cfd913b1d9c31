// Stand-in for the FMOD audio engine's Java side; the project's native library "main" does the audio
// work itself and needs nothing from it.
package org.fmod;

import android.content.Context;

public class FMOD {
    public static void init(Context context) {
    }

    public static void close() {
    }
}
