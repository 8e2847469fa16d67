/*
 * Process-wide static slots for SDK event callbacks; assigning one replaces the previous listener.
 */
package com.vallaria.support.listener;

public class ListenerContainer {
    public static OnInitListener sOnInitListener;
    public static OnLoginListener sOnAutoLoginListener;
    public static OnLoginListener sOnLoginListener;
    public static OnPayListenter sOnPayListenter;
    public static OnLogoutListener sOnLogoutListener;
}
