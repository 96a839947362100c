/*
 * ArrayList restricted to Serializable elements, so the whole list can be written with Java
 * serialization; the sized constructor sets capacity, not length.
 */
package com.ixdeto.ottawacitizen.models;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializableList<T extends Serializable> extends ArrayList<T> implements Serializable, Iterable<T> {
    private static final long serialVersionUID = -113673002826513144L;

    public SerializableList() {
    }

    public SerializableList(int size) {
        super(size);
    }
}
