package com.torneno.suiteapi.type;

/**
 * The platform service of data types.
 */
public interface TypeService {
}
