/*
 * Adds no members to Measurement; it gives Trace.location its own named type.
 */
package com.telsano.data;

import java.io.Serializable;

public class Segment extends Measurement implements Serializable {
}
