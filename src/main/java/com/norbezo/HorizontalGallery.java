/*
 * Shows a horizontally scrolling row of views built from an Adapter. Each constructor adds one
 * LinearLayout as the scroll view's only child, and setAdapter clears that layout and refills it
 * with one view per adapter position. A click on any of these views is passed to the
 * OnCustomListener. The listener is read when the click happens, so it can be set before or after
 * setAdapter.
 */
package com.norbezo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalGallery extends HorizontalScrollView{

	
	Context context;
	LinearLayout layout = null;
	Adapter adapter = null;
	OnCustomListener listener;
	public HorizontalGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		layout = new LinearLayout(context);   
        addView(layout);
         
	}
	public HorizontalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layout = new LinearLayout(context);   
        addView(layout);
         
	}
	public HorizontalGallery(Context context) {
		super(context);
		this.context = context;
		layout = new LinearLayout(context);   
        addView(layout);
         
	}
	
	public void setAdapter(Adapter adapter){
		this.adapter = adapter;
		layout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, layout);
			// The position becomes the view id, and onItemClick receives that id as the index. For
			// example, the third view gets id 2.
			v.setId(i);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(v, v.getId());
					}
				}
			});
			layout.addView(v);
		} 
	}
	
	public void setCustomClickListner(OnCustomListener listner){
		this.listener = listner;
	}
}
