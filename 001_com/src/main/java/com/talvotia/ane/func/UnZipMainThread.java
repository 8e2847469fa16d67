package com.talvotia.ane.func;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip stream into a folder, with UnZip's entry-name rule (no entry outside the folder).
 * Tells the listener zipStart, zipProgress 0..100 (each value once, rising), then zipSuccess; or,
 * on any failure, zipFail and nothing more. Progress is the compressed bytes read against the
 * stream's available() at the start.
 */
public class UnZipMainThread extends Thread {
    private static final String TAG = "UnZipMainThread";
    private final InputStream zipStream;
    private final String outPath;
    private final ZipUtil.ZipListener listener;
    /**
     * Starts at -1 so the first reportUpTo(0) still reports 0.
     */
    private int progress = -1;

    public UnZipMainThread(InputStream zipStream, String outPath, ZipUtil.ZipListener listener) {
        this.zipStream = zipStream;
        this.outPath = outPath;
        this.listener = listener;
    }

    @Override
    public void run() {
        // zipStart comes before anything is read, so it is sent even when the stream cannot be
        // read.
        listener.zipStart();
        boolean ok = false;
        try {
            unZip();
            ok = true;
        } catch (Exception e) {
            Log.e(TAG, "unzip failed: " + e);
        } finally {
            try {
                zipStream.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e);
            }
        }
        // Exactly one of zipSuccess or zipFail is sent, after close. A failed close is only logged
        // and does not turn success into failure.
        if (ok) {
            listener.zipSuccess();
        } else {
            listener.zipFail();
        }
    }

    private void unZip() throws IOException {
        // available() is only an estimate. If it gives 0, no progress between the ends is reported
        // and the value goes from 0 to 100 at the end.
        final long total = zipStream.available();
        reportUpTo(0);

        final long[] read = {0};
        // This counts every byte ZipInputStream takes from the stream, headers included, so
        // progress can run ahead of the bytes written.
        ZipInputStream zip = new ZipInputStream(new FilterInputStream(zipStream) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b != -1) {
                    read[0]++;
                }
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) {
                    read[0] += n;
                }
                return n;
            }
        });

        File outDir = new File(outPath);
        outDir.mkdirs();
        byte[] buf = new byte[8192];
        int entries = 0;
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            entries++;
            File f = UnZip.entryFile(outPath, entry.getName());
            if (entry.isDirectory()) {
                f.mkdirs();
            } else {
                // Parent folders are made for each file, since a zip need not list a folder entry
                // before its files.
                f.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(f);
                try {
                    int len;
                    while ((len = zip.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        reportRead(read[0], total);
                    }
                } finally {
                    out.close();
                }
            }
            // Progress is also reported after folder and empty entries, which write nothing.
            reportRead(read[0], total);
        }
        // ZipInputStream finds no entry in a stream that is not a zip at all.
        if (entries == 0) {
            throw new IOException("no zip entry");
        }
        // 100 is sent only after every entry is written, so it always means done.
        reportUpTo(100);
    }

    /** Reports the share of the total read so far; 100 is kept for the end. */
    private void reportRead(long read, long total) {
        if (total > 0) {
            // Capped at 99 because reads can pass the available() figure: 5000 of 4000 bytes
            // reports 99, not 125. read * 100 is a long, so large files do not overflow int.
            reportUpTo((int) Math.min(99, read * 100 / total));
        }
    }

    /** Reports every value after the last one reported, up to p. */
    private void reportUpTo(int p) {
        // Fills any gap, so every value is sent once and in order: after 3, a p of 7 sends 4, 5, 6
        // and 7. A lower p sends nothing.
        while (progress < p) {
            progress++;
            listener.zipProgress(progress);
        }
    }
}
