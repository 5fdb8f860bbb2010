/*
 * Static helpers that build and show an alert dialog with a title, message, optional icon and up
 * to two buttons.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

public abstract class AlertBox {

	public static void showAlertWarning(Context c, CharSequence title, CharSequence message, CharSequence clear, DialogInterface.OnClickListener onClear, Drawable icon) {
		// The single button becomes the negative one, and the positive button is left out.
		showAlertDialog(c,title,message, null, null, clear, onClear, icon);
	}
	
	public static void showAlertDialog(Context c, CharSequence title, CharSequence message, 
			CharSequence yes, DialogInterface.OnClickListener onYes, 
			CharSequence no, DialogInterface.OnClickListener onNo, Drawable icon) {
		AlertDialog.Builder alert = new AlertDialog.Builder(c);
		 
        alert.setTitle(title);
        alert.setMessage(message);
        // A button is added only when both its label and its listener are non-null.
        if (yes != null && onYes != null) {
        	alert.setPositiveButton(yes, onYes);
        }
        
        if (no != null && onNo != null) {
        	alert.setNegativeButton(no, onNo);
        }
        
        if (icon != null) {
        	alert.setIcon(icon);
        }

        alert.show();
	}
}
