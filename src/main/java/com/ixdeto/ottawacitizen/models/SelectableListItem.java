/*
 * Holds a row's name and a selection flag; setSelected changes only this item's flag, so keeping
 * just one row of the list chosen is up to the caller.
 */
package com.ixdeto.ottawacitizen.models;

import com.ixdeto.ottawacitizen.views.Selectable;

/**
 * A named row of a single-choice list; starts unselected.
 */
public class SelectableListItem implements Selectable {

    private final String _name;
    private boolean _selected;

    public SelectableListItem(String name) {
        _name = name;
    }

    @Override
    public CharSequence getName() {
        return _name;
    }

    @Override
    public boolean isSelected() {
        return _selected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        _selected = isSelected;
    }
}
