package me.polar.mediavoice;

/**
 * A separate type, so vic IDs cannot be passed where another kind of numeric ID is expected.
 */
final class MVAVicID extends MVANumericID {

    // Private static final constants

    private static final long serialVersionUID = 1;

    // Public constructors

    MVAVicID(
        final long ID) {

        // Super
        super(ID);

    }

    // End

} // MVAVicID
