package com.selverel.hairtracker.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MFEHairGeneralUtil {

    /**
     * Copies the files of the asset folder assetDir into the folder localDir of the app's files
     * and returns that folder's path. An absent asset folder copies nothing.
     */
    public static String copyDataLocal(Context context, String assetDir, String localDir) {
        File dir = new File(context.getFilesDir(), localDir);
        dir.mkdirs();
        try {
            for (String name : context.getAssets().list(assetDir)) {
                try (InputStream in = context.getAssets().open(assetDir + "/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot copy " + assetDir, e);
        }
        return dir.getAbsolutePath();
    }
}
