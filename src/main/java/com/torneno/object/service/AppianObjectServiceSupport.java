package com.torneno.object.service;

/**
 * Marks a service that serves the objects of the expression layer.
 */
public interface AppianObjectServiceSupport {
}
