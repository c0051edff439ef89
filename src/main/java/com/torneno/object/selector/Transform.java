package com.torneno.object.selector;

/**
 * A transformation applied to the objects that a selector returns.
 */
public class Transform {
}
