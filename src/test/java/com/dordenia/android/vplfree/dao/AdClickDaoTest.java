/*
 * Tests AdClickDao against the database of the prepared context. On an empty table it returns a
 * blank row from getLatest and a count of 0. Inserted rows get ids from 1 upward and getLatest
 * returns the last one. update rewrites a row in place without adding one.
 */
package com.dordenia.android.vplfree.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dordenia.android.vplfree.Device;
import com.dordenia.android.vplfree.db.AdClick;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdClickDaoTest {

	private Context context;

	@Before
	public void setUp() {
		context = Device.prepare();
	}

	/**
	 * Builds a row from its click flag and its day, month and year fields, with no id set.
	 */
	private static AdClick click(int isClick, int day, int month, int year) {
		AdClick click = new AdClick();
		click.setIsClick(isClick);
		click.setIndata(day);
		click.setInmonth(month);
		click.setInyear(year);
		return click;
	}

	@Test
	public void insertUpdateAndLatest() {
		AdClickDao dao = new AdClickDao(context);
		// empty: a blank row and 0
		assertNull(dao.getLatest().getId());
		assertEquals(0, dao.count());
		dao.insert(click(0, 3, 5, 2023));
		dao.insert(click(1, 9, 6, 2024));
		assertEquals(2, dao.count());

		AdClick latest = dao.getLatest();
		// Ids start at 1, so the second insert is row 2.
		assertEquals(Integer.valueOf(2), latest.getId());
		assertEquals(1, latest.getIsClick());
		assertEquals(9, latest.getIndata());
		assertEquals(6, latest.getInmonth());
		assertEquals(2024, latest.getInyear());

		latest.setIsClick(0);
		latest.setIndata(10);
		// The update is keyed by the id of 2 read back above, so the row count stays at 2
		// afterwards.
		dao.update(latest);
		// a new dao over the same KeiDB file sees the change
		AdClick updated = new AdClickDao(context).getLatest();
		assertEquals(0, updated.getIsClick());
		assertEquals(10, updated.getIndata());
		assertEquals(2, dao.count());
	}
}
