/*
 * Full-screen viewer for the image files in a fixed external-storage folder. Swiping cycles
 * through them and the settings button deletes the current one. onCreate reads the start index,
 * lists the folder into items and installs the switcher factory, whose makeView shows
 * items[position]. The swipe handler and delete keep position, index and the "n/total" title in
 * step. Pressing back, or deleting the last image, returns RESULT_OK with a null "image_path"
 * array.
 */
package com.renvefen.renvefen;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renvefen.renvefen.activity.BaseActivity;

import java.io.File;

public class ImageSwitchActivity extends BaseActivity implements
		ViewSwitcher.ViewFactory {

	TextView imagecount;
	ImageSwitcher imageswitcher;
	/**
	 * Zero-based index into items; index holds position + 1 for display. Position 2 of 5 files
	 * shows "3/5".
	 */
	int position = 0;
	int index = 0;
	/**
	 * Recorded on ACTION_DOWN and compared with touchUpX on ACTION_UP to detect a swipe.
	 */
	private float touchDownX;
	private float touchUpX;
	int curPosition;

	private final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/renvefen/image");

	/**
	 * Stays null when listFiles returns null, for example when the folder does not exist.
	 */
	private String[] items = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_switch);
		// The "pos" extra must be a decimal string; otherwise parseInt throws
		// NumberFormatException.
		position = Integer.parseInt(getIntent().getExtras().getString("pos"));
		// Must run before setFactory, because the factory's makeView reads items[position] when
		// the switcher builds its views.
		getFileDir(PHOTO_DIR);
		imageswitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher1);
		imageswitcher.setFactory(this);
		imageswitcher.setOnTouchListener(touchlistener);
		imagecount = (TextView) findViewById(R.id.title);
		findViewById(R.id.btn_back).setOnClickListener(listener);
		findViewById(R.id.btn_setting).setOnClickListener(listener);
		index = position + 1;
		imagecount.setText(index + "/" + items.length);

	}

	public void getFileDir(File dirPath) {
		try {

			// listFiles gives no guaranteed order, so the swipe sequence and counter follow
			// whatever order it returns.
			File[] files = dirPath.listFiles();
			if (files != null) {
				final int count = files.length;
				items = new String[count];
				for (int i = 0; i < count; i++) {
					File file = files[i];
					items[i] = file.getName();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	View.OnTouchListener touchlistener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean more = false;
			// Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener,
			// including the ACTION_UP that decides the swipe.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownX = event.getX();
				more = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				touchUpX = event.getX();
				// Only a horizontal move of more than 100 pixels counts. A rightward swipe steps
				// back, wrapping from the first image to the last: with 5 files at position 0,
				// position becomes 4 and the title shows "5/5".
				if (touchUpX - touchDownX > 100) {
					position = (position == 0 ? items.length - 1
							: position - 1);
					imageswitcher.setInAnimation(AnimationUtils.loadAnimation(
							ImageSwitchActivity.this, R.anim.left_in));
					imageswitcher.setOutAnimation(AnimationUtils.loadAnimation(
							ImageSwitchActivity.this, R.anim.right_out));
					imageswitcher.setImageURI(Uri.parse(PHOTO_DIR.toString()
							+ "/" + items[position]));
					index = position + 1;
					imagecount.setText(index + "/" + items.length);
				} else if (touchDownX - touchUpX > 100) {
					// A leftward swipe steps forward, wrapping from the last image to 0.
					position = (position == items.length - 1 ? 0
							: position + 1);

					imageswitcher.setInAnimation(AnimationUtils.loadAnimation(
							ImageSwitchActivity.this, R.anim.right_in));
					imageswitcher.setOutAnimation(AnimationUtils.loadAnimation(
							ImageSwitchActivity.this, R.anim.left_out));
					imageswitcher.setImageURI(Uri.parse(PHOTO_DIR.toString()
							+ "/" + items[position]));
					index = position + 1;
					imagecount.setText(index + "/" + items.length);
				}
				more = true;
			}
			return more;
		}
	};

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		imageView.setImageURI(Uri.parse(PHOTO_DIR.toString() + "/"
				+ items[position]));
		return imageView;

	}

	/**
	 * The index is copied into curPosition so the confirm handler deletes the image that was
	 * showing when the dialog opened.
	 */
	public void deleteMsg(int position) {
		curPosition = position;
		final AlertDialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.dialog_normal);
		TextView showtext = (TextView) window.findViewById(R.id.dialog_text);
		showtext.setText(R.string.delete_the_image);
		TextView alerttile = (TextView) window.findViewById(R.id.dialog_title);
		alerttile.setVisibility(View.VISIBLE);
		alerttile.setText(R.string.dialog_title_tishi);
		Button confirm = (Button) window.findViewById(R.id.btn_ok);
		confirm.setText(R.string.ok);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delete(curPosition);
				myDialog.cancel();
			}
		});

		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});

	}

	private void delete(final int pos) {
		File delfile = new File(PHOTO_DIR, "/" + items[pos]);
		// Nothing changes if the file is already gone; items shrinks only after the existence
		// check.
		if (delfile.exists()) {
			delfile.delete();

			// After removal, the same pos points at the following image. Deleting the last entry
			// wraps to 0: with 3 files, deleting pos 2 leaves 2, so curPos 2 equals the length and
			// becomes 0.
			items = removeElement(items, pos);
			int curPos = pos;
			if (curPos == items.length)
				curPos = 0;

			if (items.length > 0) {
				imageswitcher.setImageURI(Uri.parse(PHOTO_DIR.toString() + "/"
						+ items[curPos]));

				index = curPos + 1;
				position = curPos;
				imagecount.setText(index + "/" + items.length);
			} else {
				// With no images left, the screen finishes with the same result as the back
				// button.
				Bundle bundle = new Bundle();
				bundle.putStringArray("image_path", null);
				Intent backintent = new Intent();
				backintent.putExtras(bundle);
				this.setResult(RESULT_OK, backintent);
				this.finish();

			}

		}

	}
	
	/**
	 * Returns a copy without the element at index, or null when index is out of range. For
	 * ["a","b","c"] and index 1, the first copy takes 1 element ("a") and the second takes
	 * len-index-1 = 1 element ("c"), giving ["a","c"].
	 */
	public String[] removeElement(String[] del, int index) {  
          
        int len = del.length;  
        String[] result = null;  
          
        if ((index<0) || (index>=len)) {  
        } else {  
            result = new String[len-1];  
              
            System.arraycopy(del, 0, result, 0, index);  
            System.arraycopy(del, index+1, result, index, len-index-1);  
        }  
          
        return result;  
    }  

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				Bundle bundle = new Bundle();
				bundle.putStringArray("image_path", null);
				Intent backintent = new Intent();
				backintent.putExtras(bundle);
				setResult(RESULT_OK, backintent);
				finish();
				break;
			case R.id.btn_setting:
				deleteMsg(position);
				break;
			}
		}
	};

}
