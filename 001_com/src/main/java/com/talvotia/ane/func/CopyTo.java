/*
 * Implements an extension function that copies one file, byte for byte, to a new path. Every error
 * is logged and answered as false instead of being thrown back to the caller.
 */
package com.talvotia.ane.func;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * "copy_to": copies the file at args[0] to the path args[1], creating the destination's folder.
 * Answers true, or false when the source is missing or the copy fails.
 */
public class CopyTo implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            File from = new File(args[0].getAsString());
            // Making the path absolute gives a bare name such as "out.bin" a parent folder, so
            // getParentFile below does not return null.
            File to = new File(args[1].getAsString()).getAbsoluteFile();
            // A folder also fails this check, so folders are never copied.
            if (!from.isFile()) {
                return FREObject.newObject(false);
            }
            // If the folder cannot be made, the FileOutputStream below throws and the catch
            // answers false.
            to.getParentFile().mkdirs();
            InputStream in = new FileInputStream(from);
            // The nested finally blocks close the output before the input, and close each even
            // when the copy throws.
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return FREObject.newObject(true);
        } catch (Exception e) {
            Log.e("CopyTo", "copy failed: " + e);
            return FREObject.newObject(false);
        }
    }
}
