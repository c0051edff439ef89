package com.torneno.process.engine;

/**
 * A rule as published to the process engine.
 */
public class PublishedRule {
}
