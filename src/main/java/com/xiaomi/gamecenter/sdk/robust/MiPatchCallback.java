/*
 * Implemented in ConnectionTest as a lambda that collects each tag and message pair.
 */
package com.xiaomi.gamecenter.sdk.robust;

/**
 * Handed in by a caller of the robust library; Connection.addParamterMap logs each added pair
 * through it.
 */
public interface MiPatchCallback {
    void log(String tag, String message);
}
