/*
 * Stand-in for the MdotM SDK (obfuscated com.a.a.f.b), which is not served here: the listener of
 * a banner's load; a() loaded, b() failed.
 */
package com.a.a.f;

public interface b
{
    void a();

    void b();
}
