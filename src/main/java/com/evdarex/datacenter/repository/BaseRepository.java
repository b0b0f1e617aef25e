package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.base.EventDispatcher;

/**
 * Base of the repositories: each one posts its events on its own bus (getEventBus()).
 */
public abstract class BaseRepository extends EventDispatcher {
}
