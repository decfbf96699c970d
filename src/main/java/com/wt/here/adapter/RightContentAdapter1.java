/*
 * Right-hand list of AreaTest entries that shows each name up to its first "-" and a check image
 * on the row whose full name matches the last selection. A listener made in init is shared by all
 * rows. It takes the Integer position tag from the clicked view, stores the selection through
 * setSelectedPosition, which rebinds the list, and then passes the view and position to the
 * caller's OnItemClickListener. There is no province fallback and no heading styling; rows differ
 * only in text and check image.
 */
package com.wt.here.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wt.here.R;
import com.wt.here.mode.AreaTest;
import com.wt.here.util.OnItemClickListener;

import java.util.List;

/**
 * @Description: 城市筛选(右侧Adapter)
 */
public class RightContentAdapter1 extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private View.OnClickListener onClickListener;
	private Context context;
	private List<AreaTest> alist;
	public int selectedPos = 0;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * The chosen entry's full name; getView compares each row's name against it to place the
	 * check.
	 */
	private String selectedText = "";	
	
	public RightContentAdapter1(Context context, List<AreaTest> alist,OnItemClickListener mOnItemClickListener) {
		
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
				// Relies on getView having tagged the view with its Integer position. The callback
				// fires after the selection is stored.
				selectedPos = (Integer)v.getTag();
				setSelectedPosition(selectedPos);
				if(mOnItemClickListener != null){
					mOnItemClickListener.onItemClick(v, selectedPos);
				}					
			}
		};
	}

	public void setSelectedPosition(int pos){
		// Positions at or beyond the list's size are ignored, with no refresh.
		if(alist != null && pos < alist.size()){
			selectedPos = pos;
			selectedText = alist.get(selectedPos).getName();			
			notifyDataSetChanged();
		}
	}
	
	public int getSelectedPosition(){
		// -1 when there is no list or the index no longer fits it.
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
		// Inflates and caches views in a holder only for new rows; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			holder  = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_right_item, parent, false);
			holder.tv_cityName = (TextView)convertView.findViewById(R.id.tv_cityName);

			holder.layout_choose = (RelativeLayout)convertView.findViewById(R.id.layout_choose);
            holder.img_cityName = (ImageView)convertView.findViewById(R.id.img_cityName);
            holder.img_current_position=(ImageView)convertView.findViewById(R.id.img_current_position);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Refreshed every bind because a recycled view may represent another position now.
		holder.tv_cityName.setTag(position);
		
		AreaTest area = alist.get(position);
		// Shows the first "-"-separated part: "A-B" displays "A".
		String[] name=area.getName().split("-");
		holder.tv_cityName.setText(name[0]);
		
		// The check is toggled in both branches so a recycled row does not keep it from its
		// earlier position; matching by name checks every row with that name.
		if(selectedText.equals(area.getName())){
			holder.layout_choose.setBackgroundResource(R.color.bg_color);
			holder.img_cityName.setVisibility(View.VISIBLE);
		}else{
			holder.layout_choose.setBackgroundResource(R.color.bg_color);
			holder.img_cityName.setVisibility(View.GONE);
		}
		
		holder.tv_cityName.setOnClickListener(onClickListener);

		return convertView;
	}

	class ViewHolder{
		TextView tv_cityName;
		RelativeLayout layout_choose;
        ImageView img_cityName,img_current_position;
	}
}
