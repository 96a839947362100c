/*
 * Callback that receives the dialog and the item the user picked.
 */
package com.ixdeto.ottawacitizen.dialogs;

import android.content.DialogInterface;

public interface DialogListener<T>
{
	void onOkay(DialogInterface dialog, T selectedItem);
}
