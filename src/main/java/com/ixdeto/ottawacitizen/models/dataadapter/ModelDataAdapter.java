package com.ixdeto.ottawacitizen.models.dataadapter;

import com.ixdeto.ottawacitizen.models.Model;
import com.ixdeto.ottawacitizen.models.reader.ModelAdapter;
import com.ixdeto.ottawacitizen.models.reader.ModelReaderEventListener;

import java.util.Stack;

/**
 * Handles the data model events sent by ModelReader and returns a
 * populated data item.
 */
public abstract class ModelDataAdapter<T extends Model> implements ModelReaderEventListener {

    protected transient ModelAdapter<T> _callback;
    /**
     * Subclasses that use this stack must push in onBeginObject and pop in onEndObject so that
     * peek gives the innermost open object.
     */
    protected transient Stack<String> _nameStack = new Stack<String>();

    /**
     * Assigns the given {@link ModelAdapter} as the call back for notification
     * when a <T> object has been generated from parsing
     *
     * @param callback - {@link ModelAdapter}
     */
    public void setOnModelComplete(final ModelAdapter<T> callback) {
        // Must be set before parsing ends, since subclasses call _callback without a null check.
        this._callback = callback;
    }

    @Override
    public void onStart() {}

    @Override
    public void onBeginObject(final String name) {}

    @Override
    public void onBeginArray(final String name) {}

    @Override
    public void onProperty(final String name, final String value) {}

    @Override
    public void onProperty(final String name, final boolean value) {}

    @Override
    public void onProperty(final String name, final long value) {}

    @Override
    public void onEndArray(final String name) {}

    @Override
    public void onEndObject(final String name) {}

    @Override
    public void onEnd() {}
}
