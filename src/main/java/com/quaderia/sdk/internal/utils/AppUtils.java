package com.quaderia.sdk.internal.utils;

/**
 * Process-wide app helper held by XplodeSdk (getAppUtils). No member is used yet beyond its
 * construction.
 */
public final class AppUtils
{
}
