/*
 * Builds an Android AlertDialog from flags and texts, shows it at once, and forwards positive and
 * negative button presses to a ClickPos callback along with the Context the dialog was built with.
 * The short overload passes a null icon and a null view to the full one.
 */
package icl.global.dialer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class CustomAlertDialog {

	public interface ClickPos {
		void clickPositive(Context context);
		void clickNegative(Context context);
	}
	
	public static void showAlert(Context activity, String title, String message, boolean isPositive, String positiveText, boolean isNegative, String negativeText, boolean isCancelable,final ClickPos listener){
		showAlert(activity, null, null, title, message,isPositive, positiveText, isNegative, negativeText, isCancelable, listener);
	}
	
	public static void showAlert(final Context activity, Drawable icon, View view, String title, String message, boolean isPositive, String positiveText, boolean isNegative, String negativeText, boolean isCancelable,final ClickPos listener){
		AlertDialog.Builder builder;
		
		builder=new AlertDialog.Builder(activity);
		if(icon!=null)
		  builder.setIcon(icon);
		
		// An empty title or message is skipped, but a null one is not equal to "" and so still
		// reaches the builder.
		if(!"".equals(title))
		builder.setTitle(title);
		if(!"".equals(message))
		builder.setMessage(message);
		
		// Each button is added only when its flag is true; with both false, the dialog can close
		// only by being cancelled, which isCancelable controls.
		if(isPositive)
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null listener is allowed, and the button then only dismisses the dialog.
				if(listener!=null)
					listener.clickPositive(activity);
			}
		});
		builder.setCancelable(isCancelable);
		if(isNegative)
		builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener!=null)
				listener.clickNegative(activity);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
