package com.torneno.kougar.mapper.parameters;

/**
 * Converts the uuids that a service parameter takes into the engine's form.
 */
public class UuidParameterConverter {
}
