/*
 * Supplies one view per font file name in list, each showing the same text in that font. The font
 * is loaded from the app assets at fontPath plus the name. A new layout is inflated on every
 * getView call, and the TextView gets a horizontal margin of margin pixels on each side. getItem
 * and getItemId both return the position itself.
 */
package com.norbezo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalio.split.camera.R;

public class TextViewGalleryAdapter extends BaseAdapter {
	private Context context;
	String[] list;
	String text, fontPath;
	int margin = 40;
	
	public TextViewGalleryAdapter(Context context, String[] list, String text, String fontPath){
		this.context = context;
		this.list = list;
		this.text = text;
		this.fontPath = fontPath;
	}
	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		 LayoutInflater mInflater = (LayoutInflater)                 
			        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 RelativeLayout rl = (RelativeLayout)mInflater.inflate(R.layout.adapter_text_view, null);
		 TextView tv = (TextView)rl.findViewById(R.id.font_text_view);
		 tv.setText(text);
	     Typeface tf = 
	     Typeface.createFromAsset(context.getAssets(),fontPath+list[position]);
		 tv.setTypeface(tf);
		 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		 lp.setMargins(margin, 0, margin, 0);
		 tv.setLayoutParams(lp);
		 return rl;
	}
	
}
