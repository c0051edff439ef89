package com.torneno.process.engine;

/**
 * The rules that a catch-up found missing and registered.
 */
public class CaughtupRules {
}
