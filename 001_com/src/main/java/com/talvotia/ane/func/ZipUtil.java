package com.talvotia.ane.func;

import java.io.InputStream;

public class ZipUtil {


    /**
     * 用于zip解压后时出现的状态监听
     *
     */
    public interface ZipListener {
        /**
         * 解压成功时的方法
         */
        public void zipSuccess();
        /**
         * 解压开始时的方法
         */
        public void zipStart();
        /**
         * 解压进度管理
         *
         * @param progress 解压的进度
         */
        public void zipProgress(int progress);
        /**
         * 解压失败时的方法
         */
        public void zipFail();

    }

    /**
     * 解压文件
     *
     * @param zipFileInputStream
     *            要解压的文件流
     * @param outPathString
     *            要解压出去的目录
     * @param listener
     *            状态监听
     */
    public static void UnZipFile(InputStream zipFileInputStream,String outPathString, ZipListener listener) {
        // Extraction runs on a separate thread, so listener callbacks run off the calling thread
        // and this method returns before any of them.
        Thread zipThread = new UnZipMainThread(zipFileInputStream,outPathString, listener);
        zipThread.start();
    }
}
