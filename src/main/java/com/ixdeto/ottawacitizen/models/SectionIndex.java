package com.ixdeto.ottawacitizen.models;

/**
 * One entry of the sections list in the metadata: enough to name a section and fetch it.
 */
public class SectionIndex implements Model {

    /**
     * Changing this makes serialized indexes already stored fail to read back.
     */
    private static final long serialVersionUID = -4185267362958722290L;

    private String _id;
    private String _type;
    private String _name;

    @Override
    public String getId() {
        return _id;
    }

    /**
     * Sets the value getId returns.
     */
    public void setID(String value) {
        _id = value;
    }

    public String getType() {
        return _type;
    }

    public void setType(String value) {
        _type = value;
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }
}
