/*
 * Trims a ViewGroup down to its first child by repeatedly removing the second child.
 */
package com.ralnotia.uhome.util;

import android.view.ViewGroup;

public class ViewUtil {
	public static ViewGroup removeAllSaveFirst(ViewGroup viewgroup)
	{
		if(viewgroup!=null)
		{
			
			if(viewgroup.getChildCount()>=2)
			{
				// Removes index 1 and recurses until at most one child remains, e.g. four children
				// take three removals; null or fewer than two children are returned untouched.
				viewgroup.removeViewAt(1);
				viewgroup=removeAllSaveFirst(viewgroup);
			}
		}
		
		
		
		return viewgroup; 
	}
}
