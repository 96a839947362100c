/*
 * Builds one MetaData from reader events. onStart creates it, and each Section object adds a
 * SectionIndex to its list. While a Section is the innermost open object, string properties set
 * Type and Name and a numeric ID sets the ID. onEnd then hands the result to the callback
 * registered through setOnModelComplete.
 */
package com.ixdeto.ottawacitizen.models.dataadapter;

import com.ixdeto.ottawacitizen.models.MetaData;
import com.ixdeto.ottawacitizen.models.SectionIndex;

import java.util.Stack;

/**
 * DataAdapter for parsing {@link MetaData}
 *
 */
public class MetaDataAdapter extends ModelDataAdapter<MetaData> {

    protected static final String TAG = "MetaDataAdapter";
    private transient MetaData _metadata;
    /**
     * Declared here, so this class pushes and peeks its own stack rather than the inherited one;
     * each push in onBeginObject is matched by the pop in onEndObject.
     */
    private final transient Stack<String> _nameStack = new Stack<String>();
    private transient SectionIndex _section;

    @Override
    public void onStart() {
        super.onStart();
        _metadata = new MetaData();
    }

    @Override
    public void onBeginObject(final String name) {
        super.onBeginObject(name);

        if ("Section".equals(name)) {
            _section = new SectionIndex();
            _metadata.getSectionIndices().add(_section);
        }

        _nameStack.push(name);
    }

    @Override
    public void onProperty(final String name, final String value) {
        super.onProperty(name, value);

        if ("Section".equals(_nameStack.peek())) {
            setSectionProperties(name, value);
        }

    }

    @Override
    public void onProperty(final String name, final long value) {
        super.onProperty(name, value);

        // Like the string properties, only a numeric "ID" read directly inside a Section applies.
        if ("Section".equals(_nameStack.peek()) && "ID".equals(name)) {
            _section.setID(Long.toString(value));
        }

    }

    private void setSectionProperties(final String name, final String value) {

        if ("Type".equals(name)) {
            _section.setType(value);
        } else if ("Name".equals(name)) {
            _section.setName(value);
        }

    }

    @Override
    public void onEndObject(final String name) {
        super.onEndObject(name);

        if ("Section".equals(name)) {
            _section = null;
        }

        _nameStack.pop();

    }

    @Override
    public void onEnd() {
        // Requires setOnModelComplete to have been called first, because _callback is used here
        // without a check.
        _callback.onComplete(_metadata);
    }

}
