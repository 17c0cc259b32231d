/*
 * Lists search results as GetHxIdBean rows with avatar, name, a masked account number and an
 * add-friend button. The button is hidden for the signed-in user's own entry and for entries
 * already in the application's contact list. Pressing it opens a MyDialog with a text field.
 * Confirming sends a contact request through the EaseMob contact manager on a new thread, and a
 * failure is reported with a toast on the main thread.
 */
package com.jm.jy.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.packagelib.base.MyBaseAdapter;
import com.android.packagelib.customview.CircleImageView;
import com.android.packagelib.utils.ImageLoaderManager;
import com.easemob.chat.EMContactManager;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.bean.GetHxIdBean;
import com.jm.jy.myview.MyDialog;

public class SerachFriendAdapter<T> extends MyBaseAdapter<T> {
	/**
	 * These public view fields are reassigned on each getView call and refer only to the last row
	 * bound.
	 */
	public Button addfriend;
	public CircleImageView search_avatar;
	public TextView search_name,search_number;
	private MyDialog myDialog;

	public SerachFriendAdapter(Context context) {
		super(context);
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 if (convertView == null)
			 convertView = LayoutInflater.from(context).inflate(R.layout.search_friendlist, parent,false);
			 
		 String number = ((GetHxIdBean)list.get(position)).acctname;
			 search_avatar =ViewHolder.getViewID(convertView, R.id.search_avatar);
			 search_name = ViewHolder.getViewID(convertView, R.id.search_name);
			 addfriend = ViewHolder.getViewID(convertView, R.id.addfriend);
			 search_number = ViewHolder.getViewID(convertView, R.id.search_number);
			 
			search_name.setText(((GetHxIdBean)list.get(position)).name);
			// acctname needs at least four characters or substring throws. Only the last four
			// characters are masked, e.g. "13812341234" becomes "1381234****".
			search_number.setText(number.substring(0,number.length()-4) + "****");
			
			new ImageLoaderManager(context).setViewImage(search_avatar, ((GetHxIdBean)list.get(position)).head_ico);
			
			 // A recycled row may come with the add button hidden; the checks below hide it again.
			 addfriend.setVisibility(View.VISIBLE);
			 // A row whose hx_id equals the signed-in user name is the user's own entry. Both
			 // checks can apply, and each appends its own note to the name.
			 if(NtsApplication.getInstance().getUserName().equals(((GetHxIdBean)list.get(position)).hx_id)){
					search_name.append("(自己)");
					addfriend.setVisibility(View.GONE);
				}
				
				if(NtsApplication.getInstance().getContactList().containsKey(((GetHxIdBean)list.get(position)).hx_id)){
					search_name.append("(此用户已是你的好友)");
					addfriend.setVisibility(View.GONE);
				}
			
				// A new listener is set on every bind, so a recycled row's button targets its
				// current position rather than the one it was first built for.
				addfriend.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showEditText(position);
					}
				});
		 
			return convertView;
	}
	
	
	
	protected void showEditText(final int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.edittext, null);
        final EditText etMsg = v.findViewById(R.id.edit_content);
        etMsg.setHint("请输入添加请求信息");
        myDialog=new MyDialog(context,"添加请求",v,new View.OnClickListener() {
		
			@Override
			public void onClick(View view) {

				// The contact request runs off the main thread. On success the dialog is
				// dismissed; on any exception a toast is posted instead and the dialog stays open.
				new Thread(new Runnable() {
					public void run() {
						try {
							EMContactManager.getInstance().addContact(((GetHxIdBean)list.get(position)).hx_id, etMsg.getText().toString());	
							myDialog.dismiss();
						} catch (Exception e) {
							// Toasts need a Looper, so show it on the main thread
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									Toast.makeText(context, "请求添加好友失败:", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
			}
			});
        
		  myDialog.show();
	}

}
