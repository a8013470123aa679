/*
 * Pages through ImageActivity.dataList and reads that static list on every call, so changes made
 * elsewhere show once the pager is refreshed. The menu acts on the page now shown: edit passes its
 * full path to ImageEditActivity, and delete removes the file and its list entry, then tells other
 * screens by broadcast.
 */
package com.w.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branoren.k0.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows the album's photos (ImageActivity.dataList under "cameraDir") full screen, starting at
 * "position". Its menu opens the shown photo in the editor or deletes it.
 */
public class ImagePagerActivity extends Activity {
	private ViewPager pager;
	private String cameraDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		// Names are appended to this directly, so it must end with a separator.
		cameraDir = getIntent().getStringExtra("cameraDir");
		pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return ImageActivity.dataList.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				ImageLoader.getInstance().displayImage("file://" + cameraDir + ImageActivity.dataList.get(position), image,
						AlbumGridViewAdapter.OPTIONS);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so
				// after a delete the removed photo's page is dropped and the later pages move
				// down.
				return POSITION_NONE;
			}
		});
		// Set after the adapter is attached so the position falls within its count; a missing
		// extra starts at 0.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_pager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The name is read before the switch, so the list must still hold the current position.
		int position = pager.getCurrentItem();
		String name = ImageActivity.dataList.get(position);
		switch (item.getItemId()) {
		case R.id.action_edit:
			Intent intent = new Intent(this, ImageEditActivity.class);
			intent.putExtra("image", cameraDir + name);
			intent.putExtra("cameraDir", cameraDir);
			startActivity(intent);
			return true;
		case R.id.action_delete:
			new File(cameraDir + name).delete();
			ImageActivity.dataList.remove(position);
			sendBroadcast(new Intent(ImageActivity.ACTION_DELETE_PHOTO));
			// With the last photo gone there is nothing left to page, so the screen closes instead
			// of refreshing an empty pager.
			if (ImageActivity.dataList.isEmpty()) {
				finish();
			} else {
				pager.getAdapter().notifyDataSetChanged();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
