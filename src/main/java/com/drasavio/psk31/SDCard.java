package com.drasavio.psk31;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage, by BuildConfig.MODE, under the name that log.java uses.
 */
class SDCard {

    /** True when external storage is mounted for reading and writing. */
    public boolean checkSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 0 once the app's folder exists, created if needed; 1 when it can't be made. */
    public int createDir() {
        File dir = new File(Environment.getExternalStorageDirectory(),
                BuildConfig.MODE == 0 ? "DroidPSK" : "DroidRTTY");
        return dir.isDirectory() || dir.mkdirs() ? 0 : 1;
    }
}
