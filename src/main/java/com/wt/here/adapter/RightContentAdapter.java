/*
 * Right-hand city filter list that renders each AreaTest row as its name before the first "-", or
 * as its province name when the name is blank, and marks the chosen entry with a check image. The
 * listener built in init reads a row's Integer position tag, records the selection with
 * setSelectedPosition and refreshes, then reports the view and position to the caller. Three
 * heading labels are styled and made unclickable, and other rows revert to their inflate-time text
 * style. Row 1 may show a current-location icon while AppCc.sProPos equals 1.
 */
package com.wt.here.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.AppCc;
import com.wt.here.R;
import com.wt.here.mode.AreaTest;
import com.wt.here.util.OnItemClickListener;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 城市筛选(右侧Adapter)
 */
public class RightContentAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private View.OnClickListener onClickListener;
	private Context context;
	private List<AreaTest> alist;
	public int selectedPos = 0;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * The chosen entry's name, or its province name when the name is blank; rows are checked by
	 * comparing against either field.
	 */
	private String selectedText = "";	
	
	public RightContentAdapter(Context context, List<AreaTest> alist,OnItemClickListener mOnItemClickListener) {
		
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
				selectedPos = (Integer)v.getTag();
				setSelectedPosition(selectedPos);
				if(mOnItemClickListener != null){
					mOnItemClickListener.onItemClick(v, selectedPos);
				}					
			}
		};
	}

	public void setSelectedPosition(int pos){
		// A position at or past the list's end changes nothing and triggers no rebind.
		if(alist != null && pos < alist.size()){
			selectedPos = pos;
            String startSelectedText=alist.get(selectedPos).getName();
            String startProSelectText=alist.get(selectedPos).getProName();
            // Non-blank names win; an entry with name "" and province "P" selects "P".
            if(StringUtils.isNotBlank(startSelectedText)){
                selectedText = startSelectedText;
            }else{
                selectedText = startProSelectText;
            }
			notifyDataSetChanged();
		}
	}
	
	public int getSelectedPosition(){
		// -1 means no list, or a stored index beyond a list that has since shrunk.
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
		if (convertView == null) {
			holder  = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_right_item, parent, false);
			holder.tv_cityName = (TextView)convertView.findViewById(R.id.tv_cityName);
			// Taken straight after inflation, before heading styling, so ordinary rows can be
			// reset when a recycled heading view is reused.
			holder.defaultTextColors = holder.tv_cityName.getTextColors();
			holder.defaultTextSize = holder.tv_cityName.getTextSize();

			holder.layout_choose = (RelativeLayout)convertView.findViewById(R.id.layout_choose);
            holder.img_cityName = (ImageView)convertView.findViewById(R.id.img_cityName);
            holder.img_current_position=(ImageView)convertView.findViewById(R.id.img_current_position);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.tv_cityName.setTag(position);
		
		AreaTest area = alist.get(position);
		// When the name is blank its first part is blank as well, so the heading checks fail and
		// the text falls back to the province name.
		String[] name=area.getName().split("-");
        if(StringUtils.isNotBlank(area.getName())){
            holder.tv_cityName.setText(name[0]);
        }else{
            holder.tv_cityName.setText(area.getProName());
        }
		holder.layout_choose.setBackgroundResource(R.color.bg_color);
		// Evaluated as (name match and name non-blank) or province match, so a selected
		// province-only entry checks every row sharing that province.
		if(selectedText.equals(area.getName()) && StringUtils.isNotBlank(area.getName()) || selectedText.equals(area.getProName())){
			holder.img_cityName.setVisibility(View.VISIBLE);			
		}else{
			holder.img_cityName.setVisibility(View.GONE);
		}
		// Attaching the listener re-enables clicking, which is why the heading branches switch
		// clickability off afterward and ordinary rows need no explicit reset.
		holder.tv_cityName.setOnClickListener(onClickListener);
		// 分组标题行：改变样式且不可点击
		if("当前位置".equals(name[0])){
			// Opaque ARGB color; the size is in sp.
			holder.tv_cityName.setTextColor(0xff1eb4b4);
			holder.tv_cityName.setTextSize(14);
			holder.tv_cityName.setClickable(false);
		}else if("常跑城市".equals(name[0])){
			holder.tv_cityName.setTextColor(0xff1eb4b4);
			holder.tv_cityName.setTextSize(14);
			holder.tv_cityName.setClickable(false);
		}else if("搜索记录".equals(name[0])){
			holder.tv_cityName.setTextColor(0xff1eb4b4);
            holder.tv_cityName.setTextSize(14);
			holder.tv_cityName.setClickable(false);
        }else{
			holder.tv_cityName.setTextColor(holder.defaultTextColors);
			// Restored in pixels because getTextSize reported pixels.
			holder.tv_cityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
        }
        // 省份序号为1时，第1行显示当前位置图标
        if(1==AppCc.sProPos && 1 == position){
            // AppCc.sProPos is read at bind time; a new value takes effect on the next rebind.
            if(StringUtils.isNotEmpty(name[0])){
                holder.img_current_position.setVisibility(View.VISIBLE);
            }else{
                holder.img_current_position.setVisibility(View.GONE);
            }
            // A heading label on row 1 hides the location icon and the check alike.
            if("常跑城市".equals(name[0])){
                holder.img_cityName.setVisibility(View.GONE);
                holder.img_current_position.setVisibility(View.GONE);
            }
        }else{
            // Cleared elsewhere so the icon does not follow a recycled view to another row.
            holder.img_current_position.setVisibility(View.GONE);
        }
		return convertView;
	}

	class ViewHolder{
		TextView tv_cityName;
		RelativeLayout layout_choose;
        ImageView img_cityName,img_current_position;
		ColorStateList defaultTextColors;
		float defaultTextSize;
	}
}
