/*
 * A settings row that inflates its layout into itself, then fills the left text, right text, left
 * icon and right arrow from XML attributes. Callers may append an image or a toggle switch to the
 * inner container, and may replace texts, icons and the divider. Row clicks go to the OnItemClick
 * listener set on the inflated view. Toggle changes go to whichever OnTbCheckeChaged listener is
 * set when the change happens.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.Utility;

public class SettingItemView extends FrameLayout {
	public enum ItemType{
		Text,Image,Setting;
	}
	private String left_text;
	private Drawable left_drawable;
	
	private String right_text;
	private boolean showArrow;
	private TextView textView_left;
	private TextView textView_right;
	private LinearLayout container;
	private View mLine;
	private OnTbCheckeChaged onTbCheckeChaged;
	private OnItemClick onItemClick;
	private ItemType itemType;
	View itemView;
	
	public SettingItemView(Context context) {
		this(context,null);
	}

	public SettingItemView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
		
		
	}


	public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// init must run before attributes are applied, since it looks up the text views they are
		// written to.
		init(context, attrs);
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,R.styleable.SettingItemView, defStyleAttr,0);
		int n = typedArray.getIndexCount();
		// Only attributes actually set in XML are visited; an unset arrow flag leaves showArrow
		// false and the right text without an icon.
		for(int i = 0;i < n;i++){
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.SettingItemView_line_left_drawable:
				left_drawable = typedArray.getDrawable(attr);
				break;
			case R.styleable.SettingItemView_line_left_text:
				left_text = typedArray.getString(attr);
				break;
			case R.styleable.SettingItemView_line_right_text:
				right_text = typedArray.getString(attr);
				break;
			case R.styleable.SettingItemView_line_show_arrow:
				showArrow = typedArray.getBoolean(attr,false);
				break;
			default:
				break;
			}
		}
		typedArray.recycle();
		if(left_text != null){
			textView_left.setText(left_text);
		}
		if(right_text != null){
			textView_right.setText(right_text);
		}
		if(left_drawable != null){
			textView_left.setCompoundDrawablesWithIntrinsicBounds(left_drawable, null, null, null);
		}
		if(showArrow){
			setIsShowArrow(true);
		}
	}


	public void init(Context context, AttributeSet attrs) {
		// Inflating with attachToRoot true returns the root, so itemView is this view itself and
		// its click listener covers the whole row.
		this.itemView = LayoutInflater.from(context).inflate(R.layout.view_setting_item, this, true);
		textView_left = (TextView)itemView.findViewById(R.id.name);
		textView_right = (TextView)itemView.findViewById(R.id.value);
		container = (LinearLayout)itemView.findViewById(R.id.container_tool);
		mLine = itemView.findViewById(R.id.line);
	}
	
	public void setClickListener(final OnItemClick onItemClick){
		this.onItemClick = onItemClick;
		if(onItemClick != null){
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick.onClick();
					
				}
			});
		} else{
			itemView.setClickable(false);
		}
		 
		}
	public void setToggleListener(OnTbCheckeChaged onTbCheckeChaged){
		this.onTbCheckeChaged = onTbCheckeChaged;
		
	}
	
	/**
	 * Each call appends a new view to the container, so repeated calls stack views; Text adds
	 * nothing, and isToggle matters only for Setting.
	 */
	public void setItemType(ItemType itemType,boolean isToggle){
		
		switch (itemType) {
		case Image:addBarCode();break;
		case Setting:addToggleBtn(isToggle);break;
		default:
			break;
		}
	}
	
	//添加二维码
	public void addBarCode(){
		ImageView imageView_barCode = new ImageView(getContext());
		imageView_barCode.setImageResource(R.drawable.wo_erwei);
		container.addView(imageView_barCode);
		// The params exist only after addView, which gives the child LinearLayout params, so this
		// cast and the resize must follow it.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView_barCode.getLayoutParams();
		layoutParams.width = Utility.getPix(25);
		layoutParams.height = Utility.getPix(25);
		imageView_barCode.setLayoutParams(layoutParams);
	}
	//添加开关
	public void addToggleBtn(boolean toggle){
		final ToggleButton switchView = new ToggleButton(getContext());
		switchView.setBackgroundResource(R.drawable.selector_switch);
		// Empty on and off texts leave only the selector background visible.
		switchView.setTextOff("");
		switchView.setTextOn("");
		container.addView(switchView);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)switchView.getLayoutParams();
		layoutParams.rightMargin = Utility.getPix(0);
		switchView.setLayoutParams(layoutParams);
		
		// The state is set before the listener is attached, so the initial value does not reach
		// onTbCheckeChaged.
		switchView.setChecked(toggle);
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The field is read on each change, so a listener set after the switch was added
				// still receives toggles.
				if(onTbCheckeChaged != null){
					onTbCheckeChaged.onToggle(switchView, isChecked);
				}
				
			}
		});
		
	}
	
	//设置item的左右文字
	public void setItemText( String leftText,String rightText){
		textView_left.setText(leftText);
		textView_right.setText(rightText);
	}
	//设置右侧箭头
	public void setIsShowArrow(boolean isShow){
		if(isShow){
			// -1 stands for no drawable; showing the arrow also clears any left icon on the right
			// text.
			setDrawableLeftAndRight(textView_right, -1, R.drawable.kww_publish_arrow_icon);
		}else{
			setDrawableLeftAndRight(textView_right, -1, -1);
		}
		
	}
	
	//清除左侧文字的图标
	public void setLeftViewDrawable(){
		setDrawableLeftAndRight(textView_left, -1, -1);
		
	}
	
	//设置是否显示item的分隔符号
	public void setIsShowLine(boolean isShowLine){
		if(isShowLine){
			mLine.setVisibility(View.VISIBLE);
		}else{
			mLine.setVisibility(View.GONE);
		}
	}
	
	//设置TextView左右两侧的图标, 资源id不大于0时不显示
	public void setDrawableLeftAndRight(TextView view,int left,int right){
		Drawable drawable_left = null,drawable_right = null;
		if(left > 0){
			drawable_left =  getResources().getDrawable(left);
		}
		if(right > 0){
			drawable_right =  getResources().getDrawable(right);
		}
		// Top and bottom drawables are always cleared and both sides are replaced, so a side
		// passed as 0 or less loses any icon it had.
		view.setCompoundDrawablesWithIntrinsicBounds(drawable_left, null, drawable_right, null);
	}
	
	public interface OnTbCheckeChaged{
		void onToggle(ToggleButton toggleButton,boolean isChecked);
	}
	public interface OnItemClick{
		void onClick();
	}
    
}
