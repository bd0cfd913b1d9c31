// Stand-in for the caller-ID ad SDK's entry point: starting it only logs; no caller-ID service runs.
package com.calldorado;

import android.content.Context;
import android.util.Log;

public class Calldorado {
    public static void startCalldorado(Context context) {
        Log.i("Calldorado", "started by " + context.getPackageName());
    }
}
