package com.quaderia.sdk.internal.utils;

/**
 * Process-wide app helper held by XplodeSdk (getAppUtils). Its callers only construct it and ask
 * for it, so it has no members.
 */
public final class AppUtils
{
}
