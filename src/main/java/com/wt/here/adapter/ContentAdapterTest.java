/*
 * Adapts a list of AreaTest entries to rows that show the part of each name before the first "-",
 * and highlights the row whose full name matches the last selection. init builds one click
 * listener shared by every row's text view. getView tags each text view with its row position, so
 * a click reads that tag, updates the selection through setSelectedPosition (which refreshes the
 * list), then forwards the view and position to the caller's OnItemClickListener. Selection is
 * kept both as an index and as the chosen name, and highlighting goes by the name.
 */
package com.wt.here.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wt.here.R;
import com.wt.here.mode.AreaTest;
import com.wt.here.util.OnItemClickListener;

import java.util.List;

/**
 * @Description: 城市筛选(左侧Adapter)
 */
public class ContentAdapterTest extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private View.OnClickListener onClickListener;
	private Context context;
	/**
	 * The caller's list is held by reference, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<AreaTest> alist;
	/**
	 * Starts at 0, but selectedText starts empty, so a row is highlighted only after
	 * setSelectedPosition runs or if its name is empty.
	 */
	public int selectedPos = 0;
	private OnItemClickListener mOnItemClickListener;
	private String selectedText = "";
	
	public ContentAdapterTest(Context context, List<AreaTest> alist,OnItemClickListener mOnItemClickListener) {
		
		this.context = context;
		this.alist = alist;
		this.mOnItemClickListener = mOnItemClickListener;
		mInflater = LayoutInflater.from(context);
		
		init();
	}

	private void init() {
		
		onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the Integer position that getView stored in the tag. Selection is updated
				// before the callback, so the callback already sees the new index from
				// getSelectedPosition.
				selectedPos = (Integer)v.getTag();
				setSelectedPosition(selectedPos);
				if(mOnItemClickListener != null){
					mOnItemClickListener.onItemClick(v, selectedPos);
				}					
			}
		};
	}

	public void setSelectedPosition(int pos){
		// An index at or past the end of the list is ignored, leaving index, name and highlight
		// unchanged.
		if(alist != null && pos < alist.size()){
			selectedPos = pos;
			selectedText = alist.get(selectedPos).getName();
			// Makes the list bind its rows again so backgrounds follow the new selectedText.
			notifyDataSetChanged();
		}
	}
	
	public int getSelectedPosition(){
		// Gives -1 when there is no list or the stored index no longer fits it, e.g. index 5 after
		// the list shrank to 3 items.
		if(alist != null && selectedPos < alist.size()){
			return selectedPos;
		}
		else
			return -1;
	}
	
	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public Object getItem(int position) {
		return alist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		// A holder is made once per inflated row and kept in its tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			holder  = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_item, parent, false);
			holder.tv_cityName = (TextView)convertView.findViewById(R.id.tv_cityName);
			holder.layout_choose = (RelativeLayout)convertView.findViewById(R.id.layout_choose);
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Recycled rows move between positions, so the tag is rewritten on every bind for the
		// click listener to read.
		holder.tv_cityName.setTag(position);
		
		AreaTest area = alist.get(position);
		// Only the text before the first "-" is shown: "A-B" shows "A", and a name without "-"
		// shows whole.
		String[] name=area.getName().split("-");
		holder.tv_cityName.setText(name[0]);
		
		// The highlight follows the full name, not the index, so rows with equal names highlight
		// together. Both branches set a background because a recycled row keeps its last one.
		if(selectedText.equals(area.getName())){
			holder.layout_choose.setBackgroundResource(R.drawable.choose_plate_item_selector);
		}else{
			holder.layout_choose.setBackgroundResource(R.drawable.choose_eara_item_selector);
		}
		
		holder.tv_cityName.setOnClickListener(onClickListener);

		return convertView;
	}

	class ViewHolder{
		TextView tv_cityName;
		RelativeLayout layout_choose;
	}
	
}
