/*
 * Robolectric test that GetVersionCode's main prints exactly AIR_BUILD_VERSION, and that getAbi
 * returns the first entry of the supported ABI list.
 */
package com.bravono.androidkr;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GetVersionCodeTest {

    @Test
    public void mainPrintsTheAirBuildVersionAndGetAbiThePrimaryAbi() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so later tests print
        // normally even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim removes the line break that main prints after the version.
        assertEquals(GetVersionCode.AIR_BUILD_VERSION, printed.toString().trim());

        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        assertEquals("arm64-v8a", GetVersionCode.getAbi());
    }
}
