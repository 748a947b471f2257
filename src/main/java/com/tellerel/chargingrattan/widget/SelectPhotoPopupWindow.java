/*
 * Popup offering pick-photo, take-photo and cancel actions. The constructor inflates the layout,
 * sizes the window full width by content height and registers itself as click handler for all
 * three text views; onClick then forwards each tap to the listener supplied through
 * setOnButtonClickListener.
 */
package com.tellerel.chargingrattan.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;

public class SelectPhotoPopupWindow extends PopupWindow implements View.OnClickListener {

	private TextView tv_pick;
	private TextView tv_take;
	private TextView tv_cancel;

	/*回调接口set方式*/
	public interface OnButtonClickListener {
		void cancel();
		void takePhotoClick();
		void pickPhotoClick();
	}
	/**
	 * Null until setOnButtonClickListener is called; passing null later stops forwarding.
	 */
	private OnButtonClickListener onButtonClickListener;

	public SelectPhotoPopupWindow(Context context) {
		View view = View.inflate(context, R.layout.popupwindow_photo, null);
		setContentView(view);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_pick = (TextView) view.findViewById(R.id.tv_pick);
		tv_take = (TextView) view.findViewById(R.id.tv_take);

		tv_cancel.setOnClickListener(this);
		tv_pick.setOnClickListener(this);
		tv_take.setOnClickListener(this);

		setAnimationStyle(R.style.popwin_anim_style);
	}

	@Override
	public void onClick(View view) {
		// Taps made before a listener is set are dropped by the null checks, and onClick never
		// dismisses the window, so that is left to the listener.
		switch (view.getId()) {
			case R.id.tv_pick:
				if (onButtonClickListener != null)
					onButtonClickListener.pickPhotoClick();
				break;
			case R.id.tv_take:
				if (onButtonClickListener != null)
					onButtonClickListener.takePhotoClick();
				break;
			case R.id.tv_cancel:
				if (onButtonClickListener != null)
					onButtonClickListener.cancel();
				break;
		}
	}

	/*回调方法 供外部调用*/
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}


}
