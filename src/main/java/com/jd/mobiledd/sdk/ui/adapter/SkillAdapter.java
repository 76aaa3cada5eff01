/*
 * List adapter that shows each chat-guide data item's name in a single title view, using
 * BaseListAdapter2's holder pattern. The constructor sets the row layout id, and createViewHolder
 * supplies a SkillViewHolder. Its initView finds the title view and its setData fills it.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatGuide;

public class SkillAdapter extends BaseListAdapter2 {
	private static final String TAG = SkillAdapter.class.getSimpleName();

	public SkillAdapter(Activity context) throws IllegalStateException {
		super(context);		
		itemLayoutId = R.layout.jd_dongdong_sdk_skill_item;		
	}
	
	@Override
	protected final BaseViewHolder createViewHolder() {
		return new SkillViewHolder();
	}
	
	private final class SkillViewHolder extends BaseViewHolder {
		TextView titleView;
		@Override
		public final void initView(View view) {
			// A null view leaves titleView unset.
			if(null != view) {				
				titleView = (TextView) view
					.findViewById(R.id.jd_dongdong_sdk_skill_title_tv);
			}
		}
		
		@Override
		public final void setData(Object data, int position) {
			// Null data leaves the previous title in place. Non-null data must be a
			// TcpDownChatGuide.Body.Data, or the cast throws ClassCastException.
			if(null != data) {
				TcpDownChatGuide.Body.Data skillItem = (TcpDownChatGuide.Body.Data) data;
				titleView.setText(skillItem.name);
			}
			
		}

	}

}
