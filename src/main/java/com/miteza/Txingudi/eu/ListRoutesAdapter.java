package com.miteza.Txingudi.eu;

import android.widget.TextView;

/**
 * Row views of a routes list: each row's tag is its ViewHolder, whose text view is tagged with
 * the row's RouteData.
 */
public class ListRoutesAdapter {

	/**
	 * text starts null; nothing here assigns it.
	 */
	public static class ViewHolder {
		public TextView text;
	}
}
