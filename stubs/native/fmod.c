/* Stand-in for the FMOD audio engine's native library: empty, so that System.loadLibrary("fmod") finds it. */
