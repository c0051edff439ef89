package com.torneno.core.expr.rule;

/**
 * An expression rule definition registered with the engine.
 */
public class Rule {
}
