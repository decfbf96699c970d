/*
 * Backs a list of AreaTest entries, behaving the same as ContentAdapterTest. Each row shows the
 * name up to its first "-", and the row whose full name equals the last chosen name gets the
 * highlighted background. A single listener from init serves every row. It reads the row position
 * from the clicked view's tag, records the selection with setSelectedPosition, which triggers a
 * rebind, and then calls the supplied OnItemClickListener with the view and position.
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
public class ContentAdapterTest1 extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private View.OnClickListener onClickListener;
	private Context context;
	private List<AreaTest> alist;
	/**
	 * Public and starting at 0; no highlight appears until a selection sets selectedText, unless
	 * some name is empty.
	 */
	public int selectedPos = 0;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * The full name of the chosen entry. Comparing names rather than indexes keeps the highlight
	 * on the same name when getView rebinds rows.
	 */
	private String selectedText = "";
	
	public ContentAdapterTest1(Context context, List<AreaTest> alist,OnItemClickListener mOnItemClickListener) {
		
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
				// The tag is the Integer position written in getView; the callback runs after the
				// selection has been stored.
				selectedPos = (Integer)v.getTag();
				setSelectedPosition(selectedPos);
				if(mOnItemClickListener != null){
					mOnItemClickListener.onItemClick(v, selectedPos);
				}					
			}
		};
	}

	public void setSelectedPosition(int pos){
		// Only the upper bound is checked: pos 4 on a 4-item list changes nothing and does not
		// refresh.
		if(alist != null && pos < alist.size()){
			selectedPos = pos;
			selectedText = alist.get(selectedPos).getName();			
			notifyDataSetChanged();
		}
	}
	
	public int getSelectedPosition(){
		// -1 signals no list, or an index left beyond the end after the list shrank.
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
		// First use of a row inflates it and stores its holder in the tag; later binds of that
		// recycled row just read the holder back.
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

		// Rewritten on each bind because a recycled view may now stand for a different position.
		holder.tv_cityName.setTag(position);
		
		AreaTest area = alist.get(position);
		// split on "-" and keep the first part; a name without "-" is shown unchanged.
		String[] name=area.getName().split("-");
		holder.tv_cityName.setText(name[0]);
		
		// Both outcomes set a background so a reused row drops a highlight left from its previous
		// position.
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
