/*
 * Shows download records in a ListView with name, percentage, size and a progress bar, plus a
 * delete button per row that is visible only in edit state; the constructor attaches itself to the
 * given list. Deleting a finished record removes every finished database record with the same
 * youkuid, along with its file. Deleting an unfinished record goes through DownloadService.discard
 * and drops the item from the App list of active downloads, which the service also uses.
 */
package com.cylanor.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylanor.vrvideo.App;
import com.cylanor.vrvideo.R;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DownloadAdapter extends BaseAdapter {
	private Context mContext;
	private List<DownloadMovieItem> mMovies;
	/**
	 * Changing this shows on screen only after notifyDataSetChanged redraws the rows.
	 */
	private boolean mEditState;

	public DownloadAdapter(Context context, ListView listView, List<DownloadMovieItem> movies) {
		mContext = context;
		mMovies = movies;
		listView.setAdapter(this);
	}

	public List<DownloadMovieItem> getMovies() {
		return mMovies;
	}

	public void setMovies(List<DownloadMovieItem> movies) {
		mMovies = movies;
	}

	public boolean isEditState() {
		return mEditState;
	}

	public void setEditState(boolean editState) {
		mEditState = editState;
	}

	@Override
	public int getCount() {
		return mMovies.size();
	}

	@Override
	public Object getItem(int position) {
		return mMovies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dl_download_item, parent, false);
		}
		final DownloadMovieItem d = mMovies.get(position);
		// Percentage must be digits followed by one percent sign: the last character is stripped
		// before parsing, so "42%" sets the progress to 42.
		String p = d.getPercentage();
		((TextView) convertView.findViewById(R.id.dl_name)).setText(d.getMovieName());
		((TextView) convertView.findViewById(R.id.dl_percent)).setText(p + "  " + (d.getFileSize() == null ? "" : d.getFileSize()));
		((ProgressBar) convertView.findViewById(R.id.dl_progress)).setProgress(Integer.parseInt(p.substring(0, p.length() - 1)));
		Button delete = (Button) convertView.findViewById(R.id.dl_delete);
		delete.setVisibility(mEditState ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind; otherwise a recycled row would delete the item it
		// showed before.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(d);
			}
		});
		return convertView;
	}

	private void delete(DownloadMovieItem d) {
		// Same database name that DownloadService opens, so both see the same records.
		FinalDb db = FinalDb.create(mContext, "coupon.db");
		// Finished records are matched by youkuid, not uuid, so every finished copy of one video
		// is removed.
		if ("100%".equals(d.getPercentage())) {
			for (DownloadMovieItem r : db.findAll(DownloadMovieItem.class)) {
				if ("100%".equals(r.getPercentage()) && d.getYoukuid().equals(r.getYoukuid())) {
					new File(r.getFilePath()).delete();
					db.deleteById(DownloadMovieItem.class, r.getUuid());
				}
			}
		} else {
			// discard marks the item deleted, which ends a running download loop, and removes the
			// partial file and the record; dDownloadItems then drops the item from the shared
			// active list.
			DownloadService.discard(db, d);
			App.dDownloadItems(d.getUuid());
		}
		// The row leaves the adapter's own list only after storage has been updated.
		mMovies.remove(d);
		notifyDataSetChanged();
	}
}
