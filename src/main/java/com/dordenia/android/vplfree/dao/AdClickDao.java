/*
 * Reads and writes rows of the AdClick table through AdDatabaseHelper, mapping them to AdClick
 * objects. Each method opens the writable database, runs one statement and closes the database
 * again, so no connection is held between calls.
 */
package com.dordenia.android.vplfree.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordenia.android.vplfree.db.AdClick;
import com.dordenia.android.vplfree.db.AdDatabaseHelper;

public final class AdClickDao {
	private AdDatabaseHelper helper;
	private SQLiteDatabase database;
	public AdClickDao(Context context) {
		if(helper == null){
			this.helper = new AdDatabaseHelper(context);
		}else{
			this.helper = null;
			this.helper = new AdDatabaseHelper(context);
		}
	}
	
	/**
	 * 插入
	 * @param adclick
	 */
	public final void insert(AdClick adclick){
		database =  helper.getWritableDatabase();
		database.execSQL("insert into AdClick(isClick,indata,inmonth,inyear) values(?,?,?,?)", new Object[]{
				adclick.getIsClick(),
				adclick.getIndata(),
				adclick.getInmonth(),
				adclick.getInyear()
		});
		database.close();
	}
	
	/**
	 * 更新
	 * @param adclick
	 */
	public final void update(AdClick adclick){
		database = helper.getWritableDatabase();
		// Only the row whose id equals adclick's id is changed; with no match nothing is updated.
		database.execSQL("update AdClick set isClick=?,indata=?,inmonth=?,inyear=? where id=?",new Object[]{
				adclick.getIsClick(),
				adclick.getIndata(),
				adclick.getInmonth(),
				adclick.getInyear(),
				adclick.getId()
		});
		database.close();
	}
	
	/**
	 * 查询最近一次点击数据
	 * @return
	 */
	public final AdClick getLatest(){
		AdClick adclick = new AdClick();
		database = helper.getWritableDatabase();
		// Highest id first with limit 0,1 yields at most one row; on an empty table the returned
		// AdClick keeps its defaults, a null id and zero fields.
		final Cursor cursor = database.rawQuery("select * from AdClick ORDER BY id desc limit 0,1", null);
		while(cursor.moveToNext()){
			// Column indexes follow the table order id, isClick, indata, inmonth, inyear created
			// in AdDatabaseHelper.
			adclick.setId(cursor.getInt(0));
			adclick.setIsClick(cursor.getInt(1));
			adclick.setIndata(cursor.getInt(2));
			adclick.setInmonth(cursor.getInt(3));
			adclick.setInyear(cursor.getInt(4));
		}
		if(database != null){
			database.close();
		}
		cursor.close();
		return adclick;
	}
	
	public final int count(){
		database = helper.getWritableDatabase();
		final Cursor cursor = database.rawQuery("select count(*) from AdClick", null);
		cursor.moveToFirst();
		final long count = cursor.getLong(0);
		if(database != null){
			database.close();
		}
		cursor.close();
		// count(*) is read as a long and narrowed to int.
		return (int)count;
	}
}
