/*
 * Downloads a URL with an HTTP GET into a target file, creating the file and its parent folders
 * when they are missing. The response body is copied in 8 KB chunks while the running byte count
 * is logged. Errors are caught and logged, not thrown, so the method returns normally whether or
 * not the file is complete.
 */
package com.vallaria.overseasdk.platform.walletpay;

import com.vallaria.support.utils.IoUtils;
import com.vallaria.support.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader {

    final int bufferSize;

    public FileDownloader() {
        bufferSize = 8 * 1024;
    }

    /**
     * Static, so no instance is needed to download.
     */
    public static void download(String urlString, final File target) {
        LogUtil.i("download:miniwallet:start");
        byte[] bufferByte = new byte[8 * 1024];//buffer
        int len;
        InputStream in = null;
        OutputStream output = null;
        int downloaded = 0;
        try {
            // An existing file is not deleted. FileOutputStream later truncates it, since it is
            // not opened in append mode.
            if (!target.exists()) {
                target.getParentFile().mkdirs();
                target.createNewFile();
            }
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The 8000 ms limit applies to connecting only.
            connection.setConnectTimeout(8000);
            connection.setRequestMethod("GET");
            connection.connect();
            in = new BufferedInputStream(connection.getInputStream());
            output = new BufferedOutputStream(new FileOutputStream(target));
            // read returns -1 at the end of the stream. Each chunk is written with its real
            // length, so a last read of 3,000 bytes into the 8,192-byte buffer writes just those
            // 3,000.
            while ((len = in.read(bufferByte)) != -1) {
                output.write(bufferByte, 0, len);
                downloaded += len;
                LogUtil.i("download:process:  " + downloaded);
            }
            // A failed flush is logged on its own, and the finish line is still logged after it.
            try {
                LogUtil.i("download:flush1:  " + downloaded);
                output.flush();
                LogUtil.i("download:flush2:  " + downloaded);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.i("download:miniwallet:finish");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("download:miniwallet:error");
        } finally {
            LogUtil.i("download:finish:  " + downloaded);
            IoUtils.slientClose(in);
            IoUtils.slientClose(output);
        }
    }
}
