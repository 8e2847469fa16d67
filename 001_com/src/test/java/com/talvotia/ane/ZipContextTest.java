/*
 * Exercises ZipExtension's functions through AirRuntime. outputzip_function_unzip extracts an
 * archive, from a file path or, when its last argument is true, from an asset, into a folder and
 * reports unProgress, unZipComplete or a failure event carrying "zippath="; entries whose path
 * leaves the folder are refused. The last test covers get_cpu_num, copy_to and get_imei. Archives
 * are built in a TemporaryFolder that each test gets fresh.
 */
package com.talvotia.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mc.example.AirRuntime;
import com.talvotia.ane.func.UnZip;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipContextTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A zip of the given entries: names ending in '/' are folders, the others hold their own name. */
    private String zip(String... names) throws Exception {
        File f = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            // Folder entries carry no data; a file holds its own name, so reading it back shows
            // which entry landed where.
            if (!name.endsWith("/")) {
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Closing writes the archive's central directory; without it the file would not read as a
        // zip.
        out.close();
        return f.getPath();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unZipFromFileExtractsDeletesTheZipAndCompletes() throws Exception {
        AirRuntime air = new AirRuntime(new ZipExtension(), null);
        File out = new File(tmp.getRoot(), "out");
        String zip = zip("d/", "d/a.txt");
        air.call("outputzip_function_unzip", out.getPath(), zip, false);
        assertEquals("d/a.txt", read(new File(out, "d/a.txt")));
        // A zip taken from a file path is deleted once extracted.
        assertFalse(new File(zip).exists());
        // Completion carries an empty string, and the failure event never came.
        assertEquals("", air.level("unZipComplete"));
        assertNull(air.level("解压失败"));

        // files in a folder that has no entry of its own
        air.call("outputzip_function_unzip", out.getPath(), zip("e/f/b.txt"), false);
        assertEquals("e/f/b.txt", read(new File(out, "e/f/b.txt")));
        assertNull(air.level("解压失败"));
    }

    @Test
    public void entriesThatLeaveTheOutputFolderAreRefused() throws Exception {
        File out = new File(tmp.getRoot(), "out");
        // the sibling "outer" starts with "out" too
        tmp.newFolder("outer");
        // "../x.txt" reaches the temp root, "../outer/x.txt" the sibling whose path only textually
        // begins with out's, and "d/../../x.txt" climbs two levels from d.
        for (String name : new String[]{"../x.txt", "../outer/x.txt", "d/../../x.txt"}) {
            // A fresh runtime per name, so level reads only this archive's events.
            AirRuntime air = new AirRuntime(new ZipExtension(), null);
            air.call("outputzip_function_unzip", out.getPath(), zip("d/", name), false);
            assertEquals(name, "zippath=", air.level("解压失败"));
        }
        assertFalse(new File(tmp.getRoot(), "x.txt").exists());
        assertFalse(new File(tmp.getRoot(), "outer/x.txt").exists());
        // a name that stays inside after "..": extracted
        AirRuntime air = new AirRuntime(new ZipExtension(), null);
        // d/../y.txt resolves to out/y.txt, still inside.
        air.call("outputzip_function_unzip", out.getPath(), zip("d/", "d/../y.txt"), false);
        assertNull(air.level("解压失败"));
        assertEquals("d/../y.txt", read(new File(out, "y.txt")));
    }

    @Test
    public void unZipFromAssetReportsProgressInOrderThenCompletes() throws Exception {
        AirRuntime air = new AirRuntime(new ZipExtension(), null);
        File out = new File(tmp.getRoot(), "assets");
        // true reads sample.zip from the assets; the result is awaited with waitFor since it
        // arrives later.
        air.call("outputzip_function_unzip", out.getPath(), "sample.zip", true);
        air.waitFor("unZipComplete");
        List<String> progress = new ArrayList<>();
        for (String[] e : air.events) {
            if (e[0].equals("unProgress")) {
                progress.add(e[1]);
            }
        }
        List<String> expected = new ArrayList<>();
        // Progress must be 0 to 100 in ascending order, each once, 101 events in all.
        for (int i = 0; i <= 100; i++) {
            expected.add(String.valueOf(i));
        }
        assertEquals(expected, progress);
        // Completion comes last, after progress 100.
        String[] last = air.events.get(air.events.size() - 1);
        assertEquals("unZipComplete", last[0]);
        assertTrue(new File(out, "sample/readme.txt").isFile());
        assertEquals(1600, new File(out, "sample/data/level1.txt").length());
        // the same archive (it has no entry for sample/data/) through UnZip.unZipAssets
        File copy = new File(tmp.getRoot(), "copy");
        UnZip.unZipAssets(air.activity, "sample.zip", copy.getPath());
        assertEquals(1600, new File(copy, "sample/data/level1.txt").length());

        // a broken archive: an asset that is no zip (a PNG every Android framework ships)
        air.events.clear();
        // A PNG is no zip, so the failure event is expected.
        air.call("outputzip_function_unzip", out.getPath(), "images/android-logo-mask.png", true);
        assertEquals("zippath=", air.waitFor("解压失败"));
        // Idling a little longer gives a late completion event its chance before checking there is
        // none.
        air.idle(100);
        assertNull(air.level("unZipComplete"));
    }

    @Test
    public void cpuNumCopyToAndImei() throws Exception {
        AirRuntime air = new AirRuntime(new ZipExtension(), null);
        // Matches the processor count the JVM reports.
        assertEquals(Runtime.getRuntime().availableProcessors(), air.call("get_cpu_num").getAsInt());

        File from = tmp.newFile();
        Files.write(from.toPath(), "save".getBytes(StandardCharsets.UTF_8));
        // new/dir does not exist yet; the successful copy shows copy_to makes the parent folders.
        File to = new File(tmp.getRoot(), "new/dir/save.bin");
        assertTrue(air.call("copy_to", from.getPath(), to.getPath()).getAsBool());
        assertEquals("save", read(to));
        // A missing source gives false.
        assertFalse(air.call("copy_to", new File(tmp.getRoot(), "missing").getPath(), to.getPath()).getAsBool());

        shadowOf((TelephonyManager) air.activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        // get_imei returns the device id set on the telephony shadow.
        assertEquals("356938035643809", air.call("get_imei").getAsString());
    }
}
