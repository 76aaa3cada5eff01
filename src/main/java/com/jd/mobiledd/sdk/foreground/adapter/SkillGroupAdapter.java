/*
 * Lists skill groups through the ItemListAdapter row template. The constructor sets the row layout
 * and createViewHolder supplies a SkillViewHolder. Its bindViews looks up the title, detail and
 * icon views, and bindData fills them from an IepGetSkillGroup.Body. The icon is picked from the
 * group id, with a default for any other id.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetSkillGroup;

/**
 * 技能组列表适配器
 */
public final class SkillGroupAdapter extends ItemListAdapter {

	/**
	 * 构造方法
	 * 设置该适配器的布局文件
	 * @param activity
	 */
	public SkillGroupAdapter(Activity activity) throws IllegalStateException {
		super(activity);
		// The field is assigned only after super(activity) returns, so anything the base
		// constructor does runs before this layout is set.
		layoutResId = R.layout.jd_dongdong_sdk_skill_item;
	}

	/**
	 * 数据绑定控件类模板方法
	 */
	@Override
	protected final ViewHolder createViewHolder() {
		return new SkillViewHolder();
	}
	
	private final class SkillViewHolder extends ViewHolder{

		TextView titleView;

		TextView detailView;
		
		ImageView wareImage;
		
		@Override
		public final void bindViews(View parent) {
			if(parent != null){
				wareImage = (ImageView)parent.findViewById(R.id.jd_dongdong_sdk_skill_ware_iv);
				titleView = (TextView)parent.findViewById(R.id.jd_dongdong_sdk_skill_title_tv);
				detailView = (TextView)parent.findViewById(R.id.jd_dongdong_sdk_skill_detail_tv);
			}
		}
		
	    @Override
	    public final void bindData(Object obj, int index) {
	    	if(obj != null){
		    	// The cast requires each list item to be an IepGetSkillGroup.Body; any other type
		    	// throws ClassCastException.
		    	IepGetSkillGroup.Body item = (IepGetSkillGroup.Body)obj;
		    	titleView.setText(item.name);
		    	// A non-empty tip is parsed as HTML; an empty or null tip is set as is, which
		    	// leaves the detail text blank.
		    	if(!TextUtils.isEmpty(item.serverTip)){
		    		detailView.setText(Html.fromHtml(item.serverTip));
		    	}else{
		    		detailView.setText(item.serverTip);
		    	}
		    	// Four fixed ids pick dedicated icons, e.g. id 1582 shows the order search
		    	// drawable; any other id gets the default skill icon.
		    	if(item.id == 7041){
		    		wareImage.setImageResource(R.drawable.jd_dongdong_sdk_recent_buy);
		    	}else if(item.id == 1582){
		    		wareImage.setImageResource(R.drawable.jd_dongdong_sdk_order_search);
		    	}else if(item.id == 1583){
		    		wareImage.setImageResource(R.drawable.jd_dongdong_sdk_severse);
		    	}else if(item.id == 7072){
		    		wareImage.setImageResource(R.drawable.jd_dongdong_sdk_tradedisputes);
		    	}else{
		    		wareImage.setImageResource(R.drawable.jd_dongdong_sdk_default_skill);
		    	}
	    	}
	    }
	}
}
