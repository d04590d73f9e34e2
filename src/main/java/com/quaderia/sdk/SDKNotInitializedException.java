/*
 * Unchecked, so callers need not declare it. It carries only a message, with no cause.
 */
package com.quaderia.sdk;

/**
 * Thrown when the SDK is used before initialization, or when its configuration (arguments,
 * manifest, bundled libraries) does not allow it to start.
 */
public class SDKNotInitializedException extends RuntimeException
{

    public SDKNotInitializedException(String message)
    {
        super(message);
    }
}
