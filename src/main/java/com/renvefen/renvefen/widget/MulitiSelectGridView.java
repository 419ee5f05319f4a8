/*
 * A GridView that selects items by tapping or by dragging a finger across them. onTouchEvent
 * records the start point on down. On each move it flips every item the finger enters, and on up
 * it treats a gesture with no toggle and little vertical travel as a tap on one item. Up and
 * cancel then clear the gesture fields. Each toggle goes through doSelectStateChange and
 * setItemSelected, which update the shared list of selected positions, the on-screen item view and
 * the adapter, then notify the CallBack.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.CustomGalleryImageAdapter;
import com.renvefen.renvefen.R;

import java.util.ArrayList;

public class MulitiSelectGridView extends GridView {
	/*
	 * 上一次移动的x坐标
	 */
	private float mLastX = 0.0f;

	/*
	 * 上一次移动的y坐标
	 */
	private float mLastY = 0.0f;
	/*
	 * 点击起点的x坐标
	 */
	private float mStartX = 0.0f;

	/*
	 * 点击起点的y坐标
	 */
	private float mStartY = 0.0f;

	/*
	 * 第一张图片view的左边x的坐标
	 */
	private float mFirstX1 = 0.0f;

	/*
	 * 第一张图片view的右边x的坐标
	 */
	private float mFirstX2 = 0.0f;

	/**
	 * 开始拖拽那一项的索引
	 */

	private int mFirstDragPosition = -1;

	/**
	 * Move events still to be checked for the finger leaving the first item. While this is above
	 * zero, a move either flips that first item (and drops the count to 0) or ends there, so no
	 * other item toggles during the first 10 moves unless the finger has left the first item.
	 */
	private float mDownCount = 10;

	/**
	 * True once anything has toggled in the current gesture. It lets later moves travel
	 * vertically, makes move events be consumed, and stops the up event from counting as a tap.
	 */
	private boolean mSelected = false;

	private CallBack mCallBack = null;
	private Boolean m_select_state_show = true;//是否显示选中状态
	/**
	 * Selected positions are kept as decimal strings, e.g. position 7 as "7"; lookups and removals
	 * compare these strings.
	 */
	private ArrayList<String> mSelectedMap = new ArrayList<String>();

	
	public MulitiSelectGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public void setCallBack(CallBack callback){
		mCallBack = callback;
	}
	public ArrayList<String> getSelectedMap(){
		return mSelectedMap;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int moveX = (int)ev.getX();
		int moveY = (int)ev.getY();
		// 拖动位置在gridview中的位置.
		int mDragPosition = pointToPosition(moveX, moveY);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:{
			// Zero means no start has been recorded since the last reset, so only the first down
			// of a gesture sets the start point.
			if(mStartX == 0){
				mStartX = (int)ev.getX();
				mStartY = (int)ev.getY();
			}
			break;
		}
		case MotionEvent.ACTION_UP:{
			moveX = (int) ev.getX();
			moveY = (int)ev.getY();
			 mDragPosition= pointToPosition(moveX, moveY);
			// A tap needs nothing toggled during the gesture and vertical travel under 50, e.g.
			// down at y=100 and up at y=130 gives 30. The child index is the adapter position
			// minus the first visible position; a point off any item gives INVALID_POSITION, a
			// negative index and a null child, so nothing flips.
			if( !mSelected && (Math.abs(moveY - mStartY) < 50)){
				int item_index = mDragPosition - this.getFirstVisiblePosition();
				ViewGroup viewGroup = (ViewGroup) this.getChildAt(item_index);
				
				 if( viewGroup == null){
			    		
			    } else {
			    	Boolean selected_ori = isItemSelected(mDragPosition);
			    	ImageView img = (ImageView)viewGroup.findViewById(R.id.photo_select_bg);
					RelativeLayout relativeLayout = (RelativeLayout)viewGroup.findViewById(R.id.layout_num);
					doSelectStateChange(selected_ori,viewGroup,mDragPosition);
			    }
				
			}
			// Up and cancel both clear the gesture state so the next touch starts fresh.
			resetGlobalVariables();
			break;
		}
		case MotionEvent.ACTION_CANCEL:{
			resetGlobalVariables();
			break;
		}
		case MotionEvent.ACTION_MOVE:{
			// Drag-select runs while vertical travel from the start stays under 50, or once
			// something has toggled; otherwise the move falls through to GridView, which scrolls.
			if(mSelected || (Math.abs(moveY - mStartY) < 50) ){
				if(mFirstDragPosition == -1){
					mFirstDragPosition = mDragPosition;
					
				}
				int item_index = mDragPosition - this.getFirstVisiblePosition();
				ViewGroup viewGroup = (ViewGroup) this.getChildAt(item_index);
				if( viewGroup != null){
					Boolean selected_ori = isItemSelected(mDragPosition);
					ImageView img = (ImageView)viewGroup.findViewById(R.id.photo_select_bg);
					RelativeLayout relativeLayout = (RelativeLayout)viewGroup.findViewById(R.id.layout_num);
					TextView txtView = (TextView)viewGroup.findViewById(R.id.txt_num);
						int x1 = viewGroup.getLeft();
						int y1 = viewGroup.getTop();
						int x2 = viewGroup.getRight();
						int y2 = viewGroup.getBottom();
						// The first item found under the finger fixes the horizontal bounds used
						// by the exit check below.
						if(mFirstX2 == 0){
							mFirstX1 = x1;
							mFirstX2 = x2;
						}
						// The break statements in this block leave the switch, so the event goes
						// to GridView and mLastX/mLastY are not updated for that move.
						if( mDownCount > 0){
							mDownCount--;
							if (mStartX >= mFirstX1 && mStartX <=mFirstX2
									&& (ev.getX() <= mFirstX1 || ev.getX() > mFirstX2)) { //从第一个view内开始并移出后 反转其选中状态
								mDownCount = 0;
								item_index = mFirstDragPosition - this.getFirstVisiblePosition();
								ViewGroup viewGroup1 = (ViewGroup) this.getChildAt(item_index);
								if (viewGroup1 != null) {
									Boolean selected_ori1 = isItemSelected(mFirstDragPosition);
									doSelectStateChange(selected_ori1, viewGroup1, mFirstDragPosition);

									break;
								}
							} else {
								break;
							}
						}
						if(ev.getX() >= x1 && ev.getX() <= x2
								&& ev.getY() >= y1 && ev.getY() <= y2){
							// Flips only on entering an item: when there is no last point yet, or
							// the last point lay outside this item. Moving within the same item
							// keeps the last point in bounds, so the item is not flipped again.
							if(mLastX == 0 
									|| mLastX < x1 || mLastX > x2
									|| mLastY == 0 || mLastY < y1
									|| mLastY > y2){
								
								doSelectStateChange(selected_ori,viewGroup,mDragPosition);
								
							}
						} 
					
				}
				mLastY = ev.getY();
				mLastX = ev.getX();
				if(mSelected){
					//返回true 不交给GridView默认处理,避免影响点击效果
					return true;
				}
			}
		}
		
		}
		
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Updates the list, then the item view tagged with this Integer position if it is on screen,
	 * then hands the list to the adapter; any other adapter type makes the cast throw. Adding a
	 * position already present stores a second copy, and remove drops only one copy.
	 */
	public void setItemSelected(int item_index,Boolean selected){
		if(selected){
			mSelectedMap.add(String.valueOf(item_index));
		} else {
			mSelectedMap.remove(String.valueOf(item_index));
		}
		
		if(m_select_state_show){
			ViewGroup itemview = (ViewGroup) this.findViewWithTag(item_index);
	    	if( itemview != null){
	    		ImageView imgBg = (ImageView)itemview.findViewById(R.id.photo_select_bg);
	    		imgBg.setVisibility(selected? View.VISIBLE : View.GONE);
	    		RelativeLayout img_num_layout = (RelativeLayout) itemview.findViewById(R.id.layout_num);
	    		ImageView img_gou = (ImageView)itemview.findViewById(R.id.img_gou);
	    		img_gou.setImageResource(selected ? R.drawable.checkbox_green : R.drawable.checkbox_gray);
	    	}
		}
		
		CustomGalleryImageAdapter adapter = (CustomGalleryImageAdapter)this.getAdapter();
		adapter.setSelectedMap(mSelectedMap);
	}
	
	private Boolean isItemSelected(int index){
		return mSelectedMap.contains(String.valueOf(index)) ? true : false;
	}
	
	/**
	 * Empties the list only; no item view or adapter is updated here.
	 */
	public void clearSelected(){
		mSelectedMap.clear();
	}
	
	private void resetGlobalVariables(){
		mLastX = 0;
		mLastY = 0;
		mStartX = 0.0f;
		mStartY = 0.0f;
		mDownCount = 10;
		mSelected = false;
		mFirstX1 = 0.0f;
		mFirstX2 = 0.0f;
		mFirstDragPosition = -1;
	}
	/**
	 * Flips the state the caller passed in, stores it, then tells the callback the old and new
	 * values; setting mSelected marks the rest of the gesture as a drag-select.
	 */
	private void doSelectStateChange(Boolean selected_ori, ViewGroup viewGroup, int item_index){
		if(!mSelected){
			mSelected = true;
		}
		Boolean selected_new = selected_ori ? false : true;
		setItemSelected(item_index,selected_new);
		if(mCallBack != null){
			mCallBack.onSelectChange(selected_ori,selected_new,viewGroup,item_index);
		}
	}
	private void showOrHideSelectedEffect(ImageView imgView,RelativeLayout relativeLayout,int position ){
		Log.d("devuser", "showOrHideSelectedEffect,  mSelected = " + mSelected);
		if(!mSelected){
			mSelected = true;
		}	
		
		if(imgView.getVisibility() == View.GONE){
			mSelectedMap.add(String.valueOf(position));
		}else{
			mSelectedMap.remove(String.valueOf(position));
		}
		
	}
	
	private void refershUI(){
		CustomGalleryImageAdapter adapter = (CustomGalleryImageAdapter)this.getAdapter();
		adapter.setSelectedMap(mSelectedMap);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Called after the new state has been stored in the list.
	 */
	public interface CallBack{
		public void onSelectChange(Boolean selected_ori,Boolean selected_new, ViewGroup viewgroup,int position);
	}
	
}
