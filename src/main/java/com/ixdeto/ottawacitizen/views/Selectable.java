/*
 * Contract for named items whose selected flag callers can read and set.
 */
package com.ixdeto.ottawacitizen.views;

public interface Selectable {

    CharSequence getName();

    boolean isSelected();

    void setSelected(boolean isSelected);

}
