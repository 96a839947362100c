/*
 * Serializable model type identified by a string ID.
 */
package com.ixdeto.ottawacitizen.models;

import java.io.Serializable;

public interface Model extends Serializable {
    public String getId();
}
