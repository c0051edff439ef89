package com.torneno.common.monitoring;

/**
 * How the engine's objects stand against their stored copies.
 */
public class EngineObjectSynchronization {
}
