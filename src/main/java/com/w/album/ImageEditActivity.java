/*
 * Loads one photo, lets the user change its saturation, contrast and brightness through slider
 * popups and rotate it, then writes the result as a new JPEG in cameraDir. currentBitmap is the
 * committed image, and each slider filters its own base bitmap into a preview. When a slider is
 * released, its preview becomes currentBitmap and the base of the other two sliders, while its own
 * base is left alone. Dragging the same slider again therefore restarts from that base instead of
 * stacking on its last result. Rotation replaces all three bases. Saving writes currentBitmap
 * under a name made from the current time.
 */
package com.w.album;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.branoren.k0.R;
import com.branoren.k1.helpers.utils.ClickTools;
import com.w.album.pop.ConstractPopup;
import com.w.album.pop.NightnessPopup;
import com.w.album.pop.SaturatePopup;
import com.w.album.util.DefImageButton;
import com.w.album.util.DefTextView;
import com.w.album.util.ImageEdit;
import com.w.album.util.ImageViewTouchBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Edits one photo with saturation, contrast and brightness sliders and with rotation. changed marks a
 * committed change, which enables saving and the exit prompt.
 */
public class ImageEditActivity extends Activity {
	private ImageEdit imageEdit;
	private SaturatePopup saturatePopup;
	private ConstractPopup constractPopup;
	private NightnessPopup nightnessPopup;
	private DefImageButton image_saturation;
	private DefImageButton image_rotates;
	private DefImageButton image_constract;
	private DefImageButton image_night;
	private DefTextView def_back;
	private ImageViewTouchBase image_edit_view;
	private Bitmap currentBitmap;
	/**
	 * The three inputs each filter works on: bitmap_light for brightness, bitmap_constract for
	 * contrast, bitmap_saturation for saturation. They start as the loaded image, and later
	 * commits and rotations reset them.
	 */
	Bitmap bitmap_light;
	Bitmap bitmap_constract;
	Bitmap bitmap_saturation;
	/**
	 * Latest preview from each slider. Releasing the slider copies it into currentBitmap.
	 */
	private Bitmap saturatebitmap;
	private Bitmap constractbitmap;
	private Bitmap nightnessbitmap;
	private SeekBar SaturationseekBar = null;
	private SeekBar NightnessseekBar = null;
	private SeekBar ContrastseekBar = null;
	private ExecutorService executor;
	private String imgpath;
	private boolean changed = false;
	boolean mPaused = true;
	private String cameraDir;
	private ImageButton imageback;
	private LinearLayout action_back;
	private DefTextView defTextView_save_change;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_edit);
		Intent intent = getIntent();
		imgpath = intent.getStringExtra("image");
		cameraDir = intent.getStringExtra("cameraDir");
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
		View viewTitleBar = getLayoutInflater().inflate(
				R.layout.image_edit_actionbar, null);
		getActionBar().setCustomView(viewTitleBar, lp);
		findView();
		findActionBarView(viewTitleBar);
		ShowPhotoByImageView(imgpath);
	}

	private void findActionBarView(View view) {
		action_back = (LinearLayout) findViewById(R.id.action_back);
		defTextView_save_change = (DefTextView) findViewById(R.id.defTextView_save_change);
		action_back.setOnClickListener(onActionBarListener);
		defTextView_save_change.setOnClickListener(onActionBarListener);
	}

	private void findView() {
		imageEdit = new ImageEdit();
		saturatePopup = new SaturatePopup(this);
		constractPopup = new ConstractPopup(this);
		nightnessPopup = new NightnessPopup(this);
		SaturationseekBar = (SeekBar) saturatePopup.getContentView()
				.findViewById(R.id.sb_saturation_level);
		ContrastseekBar = (SeekBar) constractPopup.getContentView()
				.findViewById(R.id.sb_constract);
		NightnessseekBar = (SeekBar) nightnessPopup.getContentView()
				.findViewById(R.id.sb_nightness);
		SaturationseekBar.setOnSeekBarChangeListener(saturationListener);
		ContrastseekBar.setOnSeekBarChangeListener(constractListener);
		NightnessseekBar.setOnSeekBarChangeListener(nightnessListener);
		def_back = (DefTextView) findViewById(R.id.defTextView_back);
		image_rotates = (DefImageButton) findViewById(R.id.image_rotates);
		image_saturation = (DefImageButton) findViewById(R.id.saturation);
		image_constract = (DefImageButton) findViewById(R.id.constract);
		image_night = (DefImageButton) findViewById(R.id.nightness);
		image_edit_view = (ImageViewTouchBase) findViewById(R.id.image_edit_view);
		imageback = (ImageButton) findViewById(R.id.back);
		image_constract.setOnClickListener(onClickListener);
		image_night.setOnClickListener(onClickListener);
		image_saturation.setOnClickListener(onClickListener);
		image_rotates.setOnClickListener(onClickListener);
		executor = Executors.newSingleThreadExecutor();
		// Decodes the file at full size on the executor's thread and puts it in currentBitmap and
		// the view. ShowPhotoByImageView, called right after findView, also sets both, with a
		// downsampled copy.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				currentBitmap = BitmapFactory.decodeFile(imgpath);
				image_edit_view.setImageBitmap(currentBitmap);
			}
		}, null);
	}

	/**
	 * Scales the photo down to about screen size so the edits run on a smaller bitmap.
	 */
	private void ShowPhotoByImageView(String path) {
		if (path == null) {
			Toast.makeText(this, "载入图片失败", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		try {
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			// 只加载边框
			bmpFactoryOptions.inJustDecodeBounds = true;
			currentBitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);

			// Example: a 1080x1920 screen and a 4000x3000 photo give heightRatio ceil(3000/1920) =
			// 2 and widthRatio ceil(4000/1080) = 4. The sample size is 4 * 2 = 8, so about 500x375
			// is decoded.
			int heightRatio = (int) Math
					.ceil(bmpFactoryOptions.outHeight / (float) height);
			int widthRatio = (int) Math.ceil((float) bmpFactoryOptions.outWidth
					/ (float) width);

			// The photo is shrunk only when it is larger than the screen in both directions. If
			// only one side is larger, it loads at full size.
			if (heightRatio > 1 && widthRatio > 1) {
				if (heightRatio > widthRatio) {
					bmpFactoryOptions.inSampleSize = heightRatio * 2;
				} else {
					bmpFactoryOptions.inSampleSize = widthRatio * 2;
				}
			}

			// 加载有数据的位图
			bmpFactoryOptions.inJustDecodeBounds = false;
			currentBitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);
			image_edit_view.setImageBitmap(currentBitmap);
			bitmap_light = currentBitmap;
			bitmap_saturation = currentBitmap;
			bitmap_constract = currentBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Taps that ClickTools.isFastDoubleClick() reports as too fast are ignored, so one quick
	 * double tap opens a single popup or dialog.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.saturation:
				if (!ClickTools.isFastDoubleClick()) {
					saturatePopup.showPopupWindow(image_saturation);
				}
				break;

			case R.id.constract:
				if (!ClickTools.isFastDoubleClick()) {
					constractPopup.showPopupWindow(image_constract);
				}
				break;

			case R.id.nightness:
				if (!ClickTools.isFastDoubleClick()) {
					nightnessPopup.showPopupWindow(image_night);
				}
				break;

			case R.id.image_rotates:
				if (!ClickTools.isFastDoubleClick()) {
					showRotate();
				}
			default:
				break;
			}
		}
	};
	private View.OnClickListener onActionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击返回键
			case R.id.action_back:
				def_back.setTextColor(getResources().getColor(R.color.blues));
				imageback.setBackgroundResource(R.drawable.edit_back_pressed);
				// With an uncommitted or no change, the screen closes directly. After any commit
				// or rotation, the save prompt is shown first.
				if (changed) {
					exitJudge();
				} else {
					finish();
				}
				break;
			case R.id.defTextView_save_change:
				// Saving happens only after a committed change; a tap with no change does
				// nothing.
				if (changed) {
					defTextView_save_change.setEnabled(true);
					defTextView_save_change.setTextColor(getResources().getColor(R.color.blues));
					if (saveImageChange())
						finish();
				}
				break;

			}
		}
	};

	/**
	 * Slider position kept across drags. It starts at 127, and onStartTrackingTouch puts the bar
	 * back to it.
	 */
	int saturation_progress = 127;
	private SeekBar.OnSeekBarChangeListener saturationListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Commits the preview. bitmap_saturation keeps its old value, so the next saturation
			// drag works from the image as it stood before this slider, not from the saturated
			// result.
			currentBitmap = saturatebitmap;
			bitmap_light = saturatebitmap;
			bitmap_constract = saturatebitmap;
			defTextView_save_change.setTextColor(getResources().getColor(R.color.blues));
			changed = true;
			saturatePopup.dismiss();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Until the bar moves the preview is the image shown, so a release without moving keeps it.
			saturatebitmap = currentBitmap;
			seekBar.setProgress(saturation_progress);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Each step filters the fixed base, not the last preview, so moving the bar back and
			// forth never compounds the effect.
			saturatebitmap = imageEdit.Saturation(bitmap_saturation, progress);
			image_edit_view.setImageBitmap(saturatebitmap);
			saturation_progress = progress;
		}

	};
	int constract_progress = 127;
	private SeekBar.OnSeekBarChangeListener constractListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Same commit rule as for saturation. The contrast base stays, and the other two bases
			// take the result.
			currentBitmap = constractbitmap;
			bitmap_light = constractbitmap;
			bitmap_saturation = constractbitmap;
			defTextView_save_change.setTextColor(getResources().getColor(R.color.blues));
			changed = true;
			constractPopup.dismiss();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Until the bar moves the preview is the image shown, so a release without moving keeps it.
			constractbitmap = currentBitmap;
			seekBar.setProgress(constract_progress);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Contrast is always applied to bitmap_constract, whatever the preview shows.
			constractbitmap = imageEdit.Contrast(bitmap_constract, progress);
			image_edit_view.setImageBitmap(constractbitmap);
			constract_progress = progress;
		}
	};
	int light_progress = 127;
	private SeekBar.OnSeekBarChangeListener nightnessListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Brightness commit. bitmap_light is kept, and the saturation and contrast bases take
			// the brightened image.
			currentBitmap = nightnessbitmap;
			bitmap_saturation = nightnessbitmap;
			bitmap_constract = nightnessbitmap;
			defTextView_save_change.setTextColor(getResources().getColor(R.color.blues));
			changed = true;
			nightnessPopup.dismiss();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Until the bar moves the preview is the image shown, so a release without moving keeps it.
			nightnessbitmap = currentBitmap;
			seekBar.setProgress(light_progress);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Brightness is always computed from bitmap_light.
			nightnessbitmap = imageEdit.Brightness(bitmap_light, progress);
			image_edit_view.setImageBitmap(nightnessbitmap);
			light_progress = progress;
		}
	};

	/**
	 * Writes a new file and never replaces imgpath. The name is "IMG_" plus the time as
	 * yyyy_MM_dd_HH_mm_ss plus ".jpg", so two saves in the same second share a name and the later
	 * one overwrites the earlier. Returns true only after the stream is closed. On false the
	 * caller leaves the screen open.
	 */
	private boolean saveImageChange() {
		String msg = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		msg += sdf.format(new Date());
		File file = new File(cameraDir + "/" + "IMG_" + msg + ".jpg");
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 100 keeps as much detail as JPEG allows for the edited bitmap.
			currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			Toast.makeText(getApplicationContext(), "图片保存成功", Toast.LENGTH_SHORT).show();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * "是" saves and closes once the file is written; "否" closes without saving.
	 */
	private void exitJudge() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否保存图片？");
		builder.setTitle("提示");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (saveImageChange())
					finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Builds a new rotated bitmap with filtering and makes it the committed image and the base of
	 * all three sliders. Later adjustments then act on the rotated picture. The slider positions
	 * are not touched.
	 */
	public void rotate(int degrees) {
		if (currentBitmap == null)
			return;
		int bitMapWidth = this.currentBitmap.getWidth();
		int bitMapHeight = this.currentBitmap.getHeight();
		Bitmap rotatedBmp;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		try {
			rotatedBmp = Bitmap.createBitmap(this.currentBitmap, 0, 0,
					bitMapWidth, bitMapHeight, matrix, true);
			image_edit_view.setImageBitmapResetBase(rotatedBmp, true);
			currentBitmap = rotatedBmp;
			bitmap_light = rotatedBmp;
			bitmap_constract = rotatedBmp;
			bitmap_saturation = rotatedBmp;
		} catch (Exception err) {
			err.printStackTrace();
			Toast.makeText(ImageEditActivity.this, R.string.app_name,
					Toast.LENGTH_SHORT).show();
		}
	}

	private DialogInterface.OnClickListener onShowRotateSelect = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index in the items array built in showRotate: 0 is left (-90), 1 is
			// right (90), 2 is 180.
			switch (which) {
			// 旋转-90
			case 0:
				rotate(-90);
				defTextView_save_change.setTextColor(getResources().getColor(R.color.blues));
				changed = true;
				break;
			case 1:
				rotate(90);
				defTextView_save_change.setTextColor(getResources().getColor(R.color.blues));
				changed = true;
				break;
			// 旋转180
			case 2:
				rotate(180);
				defTextView_save_change.setTextColor(getResources().getColor(R.color.blues));
				changed = true;
				break;
			}
		}
	};

	private void showRotate() {
		String[] items = new String[] { (String) getText(R.string.rotate_left),
				(String) getText(R.string.rotate_right),
				(String) getText(R.string.rotate_back) };
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.rotate)
				.setItems(items, onShowRotateSelect).create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen at once, without the save prompt, even when changed is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets an already started decode finish, but the executor takes no new work.
		executor.shutdown();
	}
}
