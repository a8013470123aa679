/*
 * Binds a list of file names to grid cells, loads each image through the shared image loader and
 * marks the positions flagged in the selection map. The list and the map are held by reference, so
 * the owner edits them and the grid shows the change when it next redraws. Subclasses change only
 * how an entry becomes an image address.
 */
package com.w.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branoren.k0.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Grid of the album's photos: each entry is a file name under ImageActivity.cameraDir; a
 * position set true in the selection map shows the selection mark.
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	/**
	 * Shared with ImagePagerActivity, so the grid and the pager use one memory and disk caching
	 * policy.
	 */
	static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
	private LayoutInflater inflater;
	private List<String> dataList;
	private Map<Integer, Boolean> selectMap;

	public AlbumGridViewAdapter(Context context, List<String> dataList, Map<Integer, Boolean> selectMap) {
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.selectMap = selectMap;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_album_grid, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img_grid_item);
		ImageLoader.getInstance().displayImage(imageUri(dataList.get(position)), image, OPTIONS);
		// A position missing from the map counts as unselected; testing for null first avoids a
		// NullPointerException on unboxing. The mark is set both ways because a recycled cell
		// keeps its previous visibility.
		Boolean selected = selectMap.get(position);
		convertView.findViewById(R.id.img_grid_mark).setVisibility(
				selected != null && selected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/** The address the image loader reads an entry from. */
	protected String imageUri(String entry) {
		return "file://" + ImageActivity.cameraDir + entry;
	}
}
