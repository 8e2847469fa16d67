/*
 * Extracts a zip archive, from a file path or a packaged app asset, into an output folder and
 * reports to ActionScript only through status events. For a file, call runs unZip synchronously,
 * deletes the archive and signals completion. For an asset, ZipUtil.UnZipFile runs the work on a
 * new thread, and the listener relays progress and completion. entryFile keeps every entry inside
 * the output folder. unZipAssets is a separate synchronous extractor that call does not use.
 */
package com.talvotia.ane.func;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

public class UnZip implements FREFunction {
    /**
     * Each context has its own UnZip, so asset callbacks report to the context that called.
     */
    private FREContext _context;

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        boolean isFromAssets = false;
        String outfilepath;
        String path;
        // Set first because unZip's catch block and the asset listener callbacks report through
        // this field.
        _context = context;
        try {
            // Argument order: 0 is the output folder, 1 the archive path or asset name, and 2
            // whether 1 names an asset. Fewer arguments throw and end in the error event.
            outfilepath = args[0].getAsString();
            path = args[1].getAsString();

            isFromAssets = args[2].getAsBool();
            _context.dispatchStatusEventAsync("输出目录:" + outfilepath, "源目录：" + path + "是否来自应用内" + isFromAssets);

            if (isFromAssets == false) {
                File outfiledir = new File(outfilepath);// 输出路径
                if (!outfiledir.exists()) {
                    outfiledir.mkdirs();
                }
                unZip(path, outfilepath);// 压缩包的路径

                // unZip catches its own failures, so the deletion and unZipComplete still follow a
                // failed extraction.
                delectFile(path);// 删除下载的压缩包
                _context.dispatchStatusEventAsync("unZipComplete", "");
            } else {
                // 解压安装包文件
                unZipAssetsShowPro(context.getActivity(), path, outfilepath);
            }

        } catch (Exception e) {
            _context.dispatchStatusEventAsync("出错了", "出错了");
        }
        // Results travel only as status events. In the asset case, completion arrives later from
        // another thread.
        return null;
    }

    /**
     * Opens the asset and hands its stream to ZipUtil.UnZipFile, which starts a thread and returns
     * at once, so this method ends before extraction does. Only a failure to open the asset is
     * caught here.
     */
    private void unZipAssetsShowPro(Context _ctx, final String assetname,
                                    final String outputDirectory)
    {

        try {
            final Context ctx = _ctx;

            Log.d("outputDirectory", outputDirectory);
            InputStream unZipFileInputStream = ctx.getAssets().open(assetname);
            ZipUtil.UnZipFile(unZipFileInputStream, outputDirectory, new ZipUtil.ZipListener() {
                @Override
                public void zipSuccess() {
                    System.out.println("------> 解压完成");

                    Log.d("zip", "zipSuccess");
                    _context.dispatchStatusEventAsync("unZipComplete", "");
                }

                @Override
                public void zipStart() {
                    System.out.println("------> 解压开始");
                    Log.d("zip", "zipStart");
                }

                @Override
                public void zipProgress(int progress) {
                    System.out.println("------> 解压进度 =" + progress);
                    Log.d("zip", "progress:" + progress);
                    // Progress is sent as its decimal string, e.g. 42 becomes "42".
                    _context.dispatchStatusEventAsync("unProgress", String.valueOf(progress));
                }

                @Override
                public void zipFail() {
                    System.out.println("------> 解压失败");
                    Log.d("zip", "zipFail:");
                    _context.dispatchStatusEventAsync("解压失败", "zippath=");
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            _context.dispatchStatusEventAsync("出错了", "出错了");
        }
    }

    /**
     * Synchronous asset extraction that throws to its caller instead of sending events. An entry
     * that resolves outside destFile aborts with IOException, and the entries written before it
     * stay.
     */
    public static void unZipAssets(Context context, String inputZipFile,
                                   String destFile) throws IOException, JSONException {
        File d_out = new File(destFile);// 文件夹
        if (!d_out.exists()) {// 目标文件夹不存在，直接创建

            d_out.mkdirs();
        }

        int i = 0;

        Log.d("uzip", String.valueOf(i++));
        InputStream inputStream = context.getAssets().open(inputZipFile);

        Log.d("uzip", String.valueOf(i++));
        ZipInputStream inZip = new ZipInputStream(inputStream);

        inputStream.available();

        Log.d("uzip", String.valueOf(i++));
        ZipEntry zipEntry = inZip.getNextEntry();

        Log.d("uzip", String.valueOf(i++));
        String szName = "";

        // One 1 MiB buffer serves every entry. The inner loop stops at the end of the current
        // entry, where read returns -1.
        byte[] buffer = new byte[1024 * 1024];
        while (zipEntry != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                File folder = entryFile(destFile, szName);

                // mkdir makes only the last level, so it fails when parents are missing. File
                // entries below make their own parents.
                folder.mkdir();
            } else {
                File file = entryFile(destFile, szName);// 在文件夹中创建文件
                // Parent folders are made here, as an entry's directory entry may come later or
                // be absent.
                file.getParentFile().mkdirs();
                // For an existing file this returns false, and the stream below truncates it, so
                // the file is overwritten.
                file.createNewFile();

                FileOutputStream out = new FileOutputStream(file);

                int len;
                while ((len = inZip.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();

                out.close();
            }
            zipEntry = inZip.getNextEntry();
        }

        Log.d("uzip", String.valueOf(4));
        inZip.close();

    }

    /**
     * Canonicalises both the output folder and the joined entry path, which resolves ".." and
     * symlinks, and throws if the entry falls outside. E.g. output /data/x with entry "../y/a.txt"
     * gives /data/y/a.txt, which neither equals /data/x nor starts with /data/x/.
     */
    static File entryFile(String outputDirectory, String name) throws IOException {
        String basePath = new File(outputDirectory + File.separator).getCanonicalPath();
        File f = new File(outputDirectory + File.separator + name);
        String path = f.getCanonicalPath();
        // The trailing separator stops /data/xy from passing as inside /data/x. A root folder
        // already ends with a separator.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        return f;
    }

    private void delectFile(String path) {
        File delectfile = new File(path);
        delectfile.delete();
    }

    /**
     * Any exception, including the one entryFile throws for an escaping entry, stops extraction
     * and sends the failure event. It is not rethrown, so entries already written stay.
     */
    public void unZip(String zipfile, String outputDirectory) {
        try {
            // zipfile为读入的压缩文件路径 ，是传入参数。
            FileInputStream fis = new FileInputStream(zipfile);
            ZipInputStream zip = new ZipInputStream(fis);
            ZipEntry entry = null;

            while ((entry = zip.getNextEntry()) != null) {

                if (entry.isDirectory()) {

                    // 读取文件名称
                    String dirstr = entry.getName();
                    File f = entryFile(outputDirectory, dirstr);// 在输出路径下依次创建文件夹
                    if (!f.exists())
                        f.mkdirs();

                } else {
                    byte[] buf = new byte[1024];
                    int num;

                    File f = entryFile(outputDirectory, entry.getName());

                    // Overwrites existing files; parent folders are made here, as an entry's
                    // directory entry may come later or be absent.
                    f.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(f);
                    while (true) {
                        // -1 marks the end of the current entry, not the end of the archive.
                        num = zip.read(buf, 0, buf.length);
                        if (num == -1)
                            break;
                        out.write(buf, 0, num);
                    }
                    out.flush();
                    out.close();
                }
            }

            zip.close();

        } catch (Exception ex) {
            _context.dispatchStatusEventAsync("解压失败", "zippath=");
            ex.printStackTrace();
        }

    }
}
