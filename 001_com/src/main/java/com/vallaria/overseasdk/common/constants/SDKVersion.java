/*
 * Holds the SDK version string as a single public constant.
 */
package com.vallaria.overseasdk.common.constants;

public class SDKVersion {
    public static final String VERSION = "1.2.6";
}
