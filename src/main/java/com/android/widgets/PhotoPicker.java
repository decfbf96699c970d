/*
 * Full-screen popup offering camera, album or cancel for taking a document photo. The flag picks
 * one of two layouts and, for known document types, a title, a sample image and sometimes an
 * example text. A release above the panel's top edge dismisses the popup. A camera or album click
 * reports a TypeEnum to the listener, and every option click dismisses it.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wt.here.R;

public class PhotoPicker extends PopupWindow implements View.OnClickListener {
	private View view;
	private CallBackListener listener;

	public PhotoPicker(Context context,
					   CallBackListener listener, int flag) {
		super(context);
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Flags 5, 9 and 10 use the other layout. No title branch below matches them, so they keep
		// the layout's own title and image.
		if(5 == flag || 9 == flag || 10 == flag) {
			view = inflater.inflate(R.layout.popup_pick_photo, null);
		}else {
			view = inflater.inflate(R.layout.popup_pick_photo_new, null);
		}

		setContentView(view);
		// Must follow inflation, because the touch handler reads view.
		setOutClose();
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);

		TextView title = (TextView) view.findViewById(R.id.item_popupwindows_title);
		ImageView photoIm = (ImageView)view.findViewById(R.id.photo_type);
		TextView examples=(TextView)view.findViewById(R.id.examples_tv);
		// Only flags 1, 2 and 14 change the example text. Flags not listed, such as 12, leave the
		// title, image and example text as the layout defines them.
		if(0==flag){//身份证
			title.setText("身份证");
			photoIm.setBackgroundResource(R.drawable.ico_shenfenzheng);
		}else if(1==flag){//驾驶证
			examples.setText(R.string.examples_drivers_license);
			title.setText("驾驶证");
			photoIm.setBackgroundResource(R.drawable.ico_jiashizheng);
		}else if(2==flag){//行驶证
			examples.setText(R.string.examples_driving_license);
			title.setText("行驶证");
			photoIm.setBackgroundResource(R.drawable.ico_xingshizheng);
		}else if(3==flag){//车头照
			title.setText("车头照");
			photoIm.setBackgroundResource(R.drawable.chetouzhao);
		}else if(4==flag){//回单
			title.setText("回单");
			photoIm.setBackgroundResource(R.drawable.huidan);
		}else if(6==flag){//营业执照
			title.setText("营业执照");
			photoIm.setBackgroundResource(R.drawable.ico_business_license);
		}else if(7==flag){//道路运输许可证
			title.setText("道路运输许可证");
			photoIm.setBackgroundResource(R.drawable.ico_road_transport_permit);
		}else if(8==flag){//从业资格证
			title.setText("从业资格证");
			photoIm.setBackgroundResource(R.drawable.ico_qualification);
		}else if(11==flag){//身份证反面
			title.setText("身份证反面");
			photoIm.setBackgroundResource(R.drawable.ico_side_shenfenzheng);
		}else if(13==flag){//道路运输经营许可证
			title.setText("道路运输经营许可证");
			photoIm.setBackgroundResource(R.drawable.ico_road_transportation_operation_license);
		}else if (14==flag){
			//行驶证反面年检页
			examples.setText(R.string.examples_reverse_driver_license);
			title.setText("行驶证反面年检页");
			photoIm.setBackgroundResource(R.drawable.pic_travel_reverse);
		}

		// Covering the whole screen lets the touch handler catch taps outside the panel.
		// 0xB0000000 is black at alpha 176/255, about 69% opaque.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A focusable popup receives key events, so BACK can close it.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
	}

	/**
	 * 设置点击PopupWindow以外关闭PopupWindow
	 */
	protected void setOutClose() {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pop_layout's top is measured in the full-screen root. If it sits at 900 px, a
				// release at y=400 dismisses and one at y=1000 does not. Returning true consumes
				// every touch that reaches the root.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * 设置点击选项时候回调接口
	 */
	@Override
	public void onClick(View v) {
		// Cancel has no branch of its own, so it only reaches the dismiss below, as the other two
		// options also do after the callback.
		if (v.getId() == R.id.item_popupwindows_camera) {
			if(listener != null){
				listener.callBack(TypeEnum.CAMERA);
			}
		} else if (v.getId() == R.id.item_popupwindows_photo){
			if(listener != null){
				listener.callBack(TypeEnum.ALBUM);
			}
		}

		dismiss();
	}

	public interface CallBackListener{
		public void callBack(TypeEnum type);
	}
	public enum TypeEnum {
		CAMERA,ALBUM
	}
	
}
