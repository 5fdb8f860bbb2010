/*
 * Abstract base that inflates the given layout without a parent into a ViewGroup, returned by
 * getWidgetView.
 */
package widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class HeaderWidget {
	protected ViewGroup widgetView;
	
	public HeaderWidget(LayoutInflater inflater, int layoutID) {			
		widgetView = (ViewGroup)inflater.inflate(layoutID, null);
	}
	
	public ViewGroup getWidgetView() {
		return widgetView;
	}
}
