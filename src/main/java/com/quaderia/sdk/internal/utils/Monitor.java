package com.quaderia.sdk.internal.utils;

/**
 * Made where a breakpoint's sampling is decided (dock and show); the callers keep nothing of it,
 * so it has no members.
 */
public final class Monitor {
}
