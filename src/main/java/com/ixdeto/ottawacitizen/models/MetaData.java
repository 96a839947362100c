/*
 * Serializable model holding a mutable list of section indices and an ID. getDefaultSection fills
 * its default lazily and keeps it.
 */
package com.ixdeto.ottawacitizen.models;

import java.util.ArrayList;
import java.util.List;

public class MetaData implements Model {
    private static final long serialVersionUID = -205958516720083882L;
    private SectionIndex _defaultSection;
    private final List<SectionIndex> _sectionIndices = new ArrayList<>();

    private String _id;

    public List<SectionIndex> getSectionIndices() {
        return _sectionIndices;
    }

    public SectionIndex getDefaultSection() {
        // The first entry is cached on first use, so later reordering doesn't change the default;
        // an empty list returns null and leaves the default unset.
        if (_defaultSection == null && _sectionIndices != null && !_sectionIndices.isEmpty()) {
            _defaultSection = _sectionIndices.get(0);
        }
        return _defaultSection;
    }

    public void setID(String value) {
        _id = value;
    }

    @Override
    public String getId() {
        return _id;
    }

}
