/*
 * A custom-themed quit confirmation dialog: onCreate inflates the layout, fills the title and
 * message from string resources, and wires OK to a listener registered through setmOnDialogOk and
 * Cancel to cancel(). A background thread asks for a popup ad sized from the frame's layout params
 * and posts it to mHandler, which adds it to the frame and makes the frame visible.
 */
package com.bratetra.limited;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.goodex.lib.AppConnect;
import com.lisods.supperzzle.R;

public class QuitView extends Dialog {
	/**
	 * ok 按钮监听-由外面注册
	 */
	private OnDialogOk mOnDialogOk;
	private TextView titleView;
	private TextView contentView;
	private Button mDialogOk;
	private Button mDialogCancel;
	
	public final static int OK_RESULT_CODE = 1;
	
	public final static int CANCEL_RESULT_CODE = 0;
	private Context mContext;
	private FrameLayout mFrameLayout;
	/**
	 * Runs when the dialog is first shown, so mContext from the constructor is already set.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quit_view);
		mDialogOk = (Button)findViewById(R.id.dialog_ok);
		mDialogCancel=(Button)findViewById(R.id.dialog_cancel);
		titleView=(TextView)findViewById(R.id.dialog_title);
		contentView=(TextView)findViewById(R.id.dialog_content);
		mFrameLayout=(FrameLayout)findViewById(R.id.pop_content);
		titleView.setText(mContext.getResources().getString(R.string.dialog_titile));
		contentView.setText(mContext.getResources().getString(R.string.dialog_exit_confirm));
		mDialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK does nothing unless a listener was registered, and the dialog does not
				// dismiss itself here.
				if(mOnDialogOk != null){
					mOnDialogOk.onOk();
				}
			}
		});
		mDialogCancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// The ad view is fetched off the UI thread and handed to mHandler to attach. The frame is
		// not measured yet during onCreate, so the ad takes the frame's size from its layout.
		new Thread(){
			public void run(){
				View view = AppConnect.getInstance(mContext).getPopAdView(mContext,mFrameLayout.getLayoutParams().width,mFrameLayout.getLayoutParams().height);
				// No message is sent when no ad view comes back or when IS_WHITE_USER is set, so
				// the frame keeps the visibility its layout gives it.
				if(view!=null && !MainActivity.IS_WHITE_USER){
					Message mMessage=new Message();
					mMessage.what=OK_RESULT_CODE;
					mMessage.obj=view;
					mHandler.sendMessage(mMessage);
				}
			}
		}.start();
	}
	/**
	 * Created with the dialog, so it handles messages on the thread that built it; msg.what is not
	 * checked.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			mFrameLayout.addView((View)msg.obj);
			mFrameLayout.setVisibility(View.VISIBLE);
		}
	};
	 public QuitView(Context context) {
		 super(context, R.style.Theme_CustomDialog);
		 mContext = context;
	 }
	 public void setmOnDialogOk(OnDialogOk mOnDialogOk) {
		this.mOnDialogOk = mOnDialogOk;
	}
	 public interface OnDialogOk{
		  void onOk();
	  }
}
