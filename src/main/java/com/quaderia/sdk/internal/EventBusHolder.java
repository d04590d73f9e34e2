/*
 * Holds one process-wide Otto bus that accepts posts and registrations from any thread.
 */
package com.quaderia.sdk.internal;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class EventBusHolder
{

    public static Bus getBus()
    {
        return bus;
    }

    static Bus bus = new Bus(ThreadEnforcer.ANY, "Xplode bus");

}
