/*
 * Lists entries for an import picker, each described by a map with "type" and "disp" keys: disp is
 * the shown text, and type chooses a folder, back or blank icon and whether the importable marker
 * shows. Items and item ids are just the row positions.
 */
package com.britenex.starnote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britenex.starnote.R;

import java.util.HashMap;
import java.util.List;

public class PrefImportAdapter extends BaseAdapter {
	private Context mContext;
	private int mLayout;
	private List<HashMap<String, String>> mCustomList;

	public PrefImportAdapter(Context context, int layout, 
						   List<HashMap<String, String>> customList) {
		mContext = context;
		mLayout = layout;
		mCustomList = customList;
	}

	public int getCount() {
		return mCustomList.size();
	}

	public Object getItem(int position) {
	  // Returns the position itself; the row map is not handed out.
	  return position;
	}

	public long getItemId(int position) {
	  return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> customRow = mCustomList.get(position);

		LayoutInflater li = LayoutInflater.from(mContext);
		// Only a missing convertView is inflated; the child views are looked up again on every
		// call.
		if(convertView == null) {
			convertView = li.inflate(mLayout, parent, false);
		}
		ImageView iv_folder = (ImageView) convertView.findViewById(R.id.iv_folder);
		TextView text2 = (TextView) convertView.findViewById(R.id.text2);
		ImageView iv_importable = (ImageView) convertView.findViewById(R.id.iv_importable);

		String type= customRow.get("type");
		String disp = customRow.get("disp");
		
		text2.setText(disp);
		
		// Types "folder" and "up" get their own icons; any other type gets a blank image.
		if(type.equals("folder")) {
			iv_folder.setImageResource(R.drawable.iv_folder);
		} else if(type.equals("up")) {
			iv_folder.setImageResource(R.drawable.iv_back);
		} else {
			iv_folder.setImageResource(R.drawable.empty);
		}
		
		// Shows the marker when type occurs inside the text "txt xml", so "txt" and "xml" qualify
		// while "folder" and "up" do not.
		if("txt xml".lastIndexOf(type) != -1) {
			iv_importable.setVisibility(View.VISIBLE);
		} else {
			iv_importable.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
