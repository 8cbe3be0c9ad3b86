/*
 * Snapshot of one DownloadManager row: id, total and downloaded byte counts, status, local URI and
 * remote URI, plus a progress percentage. The cursor constructors validate the cursor through
 * checkCursor and notExist before initValue reads the current row.
 */
package com.sylavio.cc.model;

import android.app.DownloadManager;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;

public class DownloadBean extends DownloadItemBean implements Serializable{

	private long totalsize;
	private long downloadsize;
	private int status;
	private String urilocalpath;
	
	public DownloadBean(String baseurl, int status, long downid) {
		super();
		this.baseurl = baseurl;
		this.status = status;
		this.downloadid = downid;
	}
	
	public DownloadBean(Cursor cursor) {
		// If the cursor is null or lacks a column, the fields stay at 0 and null and only a log
		// line is written.
		if(!checkCursor(cursor)) return;
		initValue(cursor);
	}

	public DownloadBean(Cursor cursor,boolean removable) {
		// With removable false the check is skipped, so the cursor must be non-null and carry
		// every column that initValue reads.
		if(removable){
			if(!checkCursor(cursor)) return;
		}
		initValue(cursor);
	}

	private void initValue(Cursor cursor) {
		 // These literal column names equal the DownloadManager constants checked in notExist.
		 this.downloadid = cursor.getLong(cursor.getColumnIndex("_id"));
		 this.totalsize = cursor.getLong(cursor.getColumnIndex("total_size"));
		 this.downloadsize = cursor.getLong(cursor.getColumnIndex("bytes_so_far"));
		 this.status = cursor.getInt(cursor.getColumnIndex("status"));
		 this.urilocalpath = cursor.getString(cursor.getColumnIndex("local_uri"));
		 this.uripath = cursor.getString(cursor.getColumnIndex("uri"));
	}
	
	private boolean checkCursor(Cursor cursor) {
		boolean flag = true;
		if(cursor == null){
			Log.e("DownloadBean", "cursor can't be null");
			flag = false;
			return flag;
		}
		if(notExist(cursor)){
			Log.e("DownloadBean", "cursor lack the key");
			flag = false;
		}
		return flag;
	}

	private boolean notExist(Cursor cursor) {
		boolean flag = true;
		String[] cursorparams = new String[]{ DownloadManager.COLUMN_TOTAL_SIZE_BYTES,DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_ID,DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_URI};
		for(String str : cursorparams){
			// Returns true at the first missing column, and false only when all six are present.
			flag = cursor.getColumnIndex(str) == -1;
			if(flag) return flag;
		}
		return flag;
	}

	
	public String getUrilocalpath() {
		return urilocalpath;
	}

	public void setUrilocalpath(String urilocalpath) {
		this.urilocalpath = urilocalpath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDownloadsize() {
		return downloadsize;
	}

	public void setDownloadsize(long downloadsize) {
		this.downloadsize = downloadsize;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}
	
	//总大小-1，获取进度失败
	public int getProgress(){
		// E.g. 512 of 2048 bytes gives 25; a totalsize of 0 with 0 downloaded yields NaN, which
		// the int cast turns into 0.
		return totalsize == -1 ? -1 : (int) (1.0 * downloadsize / totalsize * 100);
	}
}
