package com.torneno.suiteapi.type;

/**
 * A data type definition registered with the engine.
 */
public class Datatype {
}
