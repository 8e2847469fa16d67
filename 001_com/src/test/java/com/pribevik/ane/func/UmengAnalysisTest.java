/*
 * Feeds pipe-separated command strings to UmengAnalysis.call through the AIR context and collects
 * what the Umeng agents logged under the UMGameAgent and MobclickAgent tags. Each well-formed
 * command must produce exactly one logged call carrying its fields converted to numbers or maps; a
 * malformed one must produce none.
 */
package com.pribevik.ane.func;

import static org.junit.Assert.assertEquals;

import com.adobe.fre.FREObject;
import com.mc.example.AirRuntime;
import com.talvotia.ane.ZipExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengAnalysisTest {

    private AirRuntime air;

    @Before
    public void setUp() throws Exception {
        // A new runtime per test keeps activity and context from carrying over between tests.
        air = new AirRuntime(new ZipExtension(), null);
    }

    /** What the Umeng stand-ins were told by this call. */
    private List<String> call(String command) {
        // Clearing first limits the result to this one call.
        ShadowLog.clear();
        new UmengAnalysis().call(air.context, new FREObject[]{FREObject.newObject(command)});
        List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("UMGameAgent") || item.tag.equals("MobclickAgent")) {
                told.add(item.msg);
            }
        }
        return told;
    }

    @Test
    public void everyCommandReachesUmengWithItsValues() {
        // The first part names the command and the rest are its fields: "payDiamond|6|60|2"
        // becomes money 6.0, coin 60.0, source 2, and trailing key/value pairs become a map such
        // as {k1=v1, k2=v2}.
        String[][] cases = {
                {"onActive", "onResume " + air.activity},
                {"onDeActive", "onPause " + air.activity},
                {"onEvent|boss", "onEvent boss"},
                {"onEventMap|shop|k1|v1|k2|v2", "onEvent shop {k1=v1, k2=v2}"},
                {"onEventValue|gold|30|k1|v1|k2|v2", "onEventValue gold {k1=v1, k2=v2} 30"},
                {"payDiamond|6|60|2", "pay money=6.0 coin=60.0 source=2"},
                {"payProp|6|sword|2|3|1", "pay money=6.0 item=sword number=2 price=3.0 source=1"},
                {"userId|u42", "onProfileSignIn u42"},
                {"exit", "onProfileSignOff"},
                {"startLevel|1-1", "startLevel 1-1"},
                {"failLevel|1-1", "failLevel 1-1"},
                {"finishLevel|1-2", "finishLevel 1-2"},
                {"buy|potion|3|1.5", "buy item=potion number=3 price=1.5"},
                {"use|potion|1|1.5", "use item=potion number=1 price=1.5"},
                {"bonusMoney|100|1", "bonus coin=100.0 trigger=1"},
                {"bonusProp|potion|2|1.5|3", "bonus item=potion number=2 price=1.5 trigger=3"},
                {"setPlayerLevel|12", "setPlayerLevel 12"},
        };
        for (String[] c : cases) {
            // Comparing whole lists fails on a missing call and on any extra one; the command
            // doubles as the failure message.
            assertEquals(c[0], Arrays.asList(c[1]), call(c[0]));
        }
        // malformed: too few fields, a word where a number goes, an unknown command
        for (String bad : new String[]{"onEventMap|shop|k1|v1", "buy|potion|many|1.5", "setPlayerLevel", "fly|1"}) {
            assertEquals(bad, Arrays.asList(), call(bad));
        }
    }

    @Test
    public void onEventValueTakesOnlyAnIntegerValue() {
        // A negative integer is accepted and logged last.
        assertEquals(Arrays.asList("onEventValue gold {a=1, b=2} -5"), call("onEventValue|gold|-5|a|1|b|2"));
        // Refused: 2.5 is no integer, the empty string no number, and 3000000000 exceeds the int
        // maximum 2147483647.
        for (String value : new String[]{"2.5", "", "3000000000"}) {
            assertEquals(value, Arrays.asList(), call("onEventValue|gold|" + value + "|a|1|b|2"));
        }
    }
}
