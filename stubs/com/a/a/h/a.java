/*
 * Stand-in for the MdotM SDK (obfuscated com.a.a.h.a): the banner size names, small to large.
 */
package com.a.a.h;

public final class a
{
    public static final String b = "320x50";
    public static final String f = "468x60";
    public static final String g = "728x90";
}
