package com.britenex.starnote;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.britenex.starnote.data.DBAdapter;
import com.britenex.starnote.data.Star1;

/**
 * One month page of GridCalendarMonth: the selected time's month as weeks of seven days from the
 * activity's start day, each day with the stars of its notes. A tap selects a day and a tap on
 * the selected day opens its week; a long press offers a new note on that day or sends its notes
 * to the trash; a fling or D-pad up/down moves to the previous or next month.
 */
public class MyMonthView extends View implements MenuItem.OnMenuItemClickListener {
	private static final String TAG = "MyMonthView";
	private static final int CMENU_ITEM_INS_NOTE = 0;
	private static final int CMENU_ITEM_DEL = 1;

	private final GridCalendarMonth mParent;
	private final GestureDetector mGestureDetector;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Time mSelectedTime = new Time();
	/** Stars of the shown month's notes, by day of month and groupid. */
	private boolean[][] mStars = new boolean[32][Star1.ICON_IMAGES.length];
	private int mFirstJulianDay;
	private int mRows;
	private boolean mAnimating;

	public MyMonthView(GridCalendarMonth activity) {
		super(activity);
		mParent = activity;
		setFocusable(true);
		setFocusableInTouchMode(true);
		mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int julianDay = getJulianDayAt(e.getX(), e.getY());
				if (julianDay == getJulianDay(mSelectedTime)) {
					Intent i = new Intent(mParent, ListCalendarWeek.class);
					i.putExtra("mExtraTime", getSelectedTimeInMillis());
					mParent.startActivity(i);
				} else {
					selectDay(julianDay);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				selectDay(getJulianDayAt(e.getX(), e.getY()));
				showContextMenu();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityY) <= Math.abs(velocityX)) return false;
				// Up goes to the next month, down to the previous one.
				goToMonth(velocityY < 0 ? 1 : -1);
				return true;
			}
		});
	}

	public void setSelectedTime(Time time) {
		mSelectedTime.set(time);
		mSelectedTime.normalize(true);
		Time first = new Time(mSelectedTime);
		first.monthDay = 1;
		first.normalize(true);
		// getStartDay is a Calendar constant (Sunday 1), weekDay counts from Sunday 0.
		int offset = (first.weekDay - (mParent.getStartDay() - 1) + 7) % 7;
		mFirstJulianDay = getJulianDay(first) - offset;
		mRows = (offset + mSelectedTime.getActualMaximum(Time.MONTH_DAY) + 6) / 7;
		invalidate();
	}

	public Time getTime() {
		return mSelectedTime;
	}

	public long getSelectedTimeInMillis() {
		return mSelectedTime.toMillis(true);
	}

	/**
	 * Marks the days of the shown month that hold notes not in the trash with their stars.
	 */
	public void reloadEvents() {
		mStars = new boolean[32][Star1.ICON_IMAGES.length];
		Time first = new Time(mSelectedTime);
		first.monthDay = 1;
		first.hour = 0;
		first.minute = 0;
		first.second = 0;
		long periodF = first.normalize(true);
		first.month++;
		long periodT = first.normalize(true) - 1;

		DBAdapter db = new DBAdapter(getContext());
		db.open();
		Cursor c = db.fetchAllNoteByPeriod(
				new String[]{DBAdapter.KEY_NOTE_CREATED, DBAdapter.KEY_NOTE_GROUPID}, periodF, periodT, null);
		Time t = new Time();
		while (c.moveToNext()) {
			t.set(c.getLong(0));
			mStars[t.monthDay][c.getInt(1)] = true;
		}
		c.close();
		db.close();
		invalidate();
	}

	public void animationStarted() {
		mAnimating = true;
	}

	public void animationFinished() {
		mAnimating = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0 || mRows == 0) return;
		Resources res = getResources();
		float cellW = width / 7f;
		float cellH = height / (float) mRows;
		int starSize = (int) Math.min((cellW - 4) / Star1.ICON_IMAGES.length, cellH / 3);
		mPaint.setTextSize(cellH / 4);
		int today = getJulianDay(null);
		int selected = getJulianDay(mSelectedTime);
		Time day = new Time();

		for (int i = 0; i < mRows * 7; i++) {
			int julianDay = mFirstJulianDay + i;
			day.setJulianDay(julianDay);
			boolean thisMonth = day.month == mSelectedTime.month;
			int left = (int) (i % 7 * cellW);
			int top = (int) (i / 7 * cellH);
			int right = (int) ((i % 7 + 1) * cellW) - 1;
			int bottom = (int) ((i / 7 + 1) * cellH) - 1;

			if (julianDay == selected || julianDay == today || thisMonth) {
				Drawable bg = res.getDrawable(julianDay == selected ? R.drawable.month_view_selected
						: julianDay == today ? R.drawable.month_view_today_background
						: R.drawable.month_view_background);
				bg.setBounds(left, top, right, bottom);
				bg.draw(canvas);
			} else {
				mPaint.setColor(res.getColor(R.color.month_other_month));
				canvas.drawRect(left, top, right, bottom, mPaint);
			}

			mPaint.setColor(res.getColor(julianDay == today ? R.color.month_today_number
					: thisMonth ? R.color.month_day_number : R.color.month_other_month_day_number));
			canvas.drawText(String.valueOf(day.monthDay), left + 4, top + mPaint.getTextSize() + 2, mPaint);

			if (thisMonth) {
				int x = left + 2;
				for (int g = 0; g < Star1.ICON_IMAGES.length; g++) {
					if (!mStars[day.monthDay][g]) continue;
					Drawable star = res.getDrawable(Star1.ICON_IMAGES[g]);
					star.setBounds(x, bottom - starSize - 2, x + starSize, bottom - 2);
					star.draw(canvas);
					x += starSize;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAnimating) return true;
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!mAnimating) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				goToMonth(-1);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				goToMonth(1);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		menu.setHeaderTitle(DateFormat.getLongDateFormat(getContext()).format(getSelectedTimeInMillis()));
		menu.add(0, CMENU_ITEM_INS_NOTE, 0, R.string.common_new_note).setOnMenuItemClickListener(this);
		menu.add(0, CMENU_ITEM_DEL, 0, R.string.common_delete).setOnMenuItemClickListener(this);
	}

	public boolean onMenuItemClick(MenuItem item) {
		// The day comes from this view, not from the options menu.
		GridCalendarMonth.setIsFromMenu(false);
		if (item.getItemId() == CMENU_ITEM_INS_NOTE) {
			mParent.createNote();
		} else {
			mParent.showDialog(GridCalendarMonth.DIA_DEL);
		}
		return true;
	}

	private void goToMonth(int direction) {
		Time t = new Time(mSelectedTime);
		t.monthDay = 1;
		t.month += direction;
		t.normalize(true);
		mParent.goTo(t, true);
	}

	/**
	 * Selects a day, keeping the time of day. A day of another month shows that month.
	 */
	private void selectDay(int julianDay) {
		Time day = new Time();
		day.setJulianDay(julianDay);
		boolean thisMonth = day.month == mSelectedTime.month;
		Time t = new Time(mSelectedTime);
		t.set(t.second, t.minute, t.hour, day.monthDay, day.month, day.year);
		t.normalize(true);
		if (thisMonth) {
			mSelectedTime.set(t);
			invalidate();
		} else {
			mParent.goTo(t, true);
		}
	}

	private int getJulianDayAt(float x, float y) {
		int col = Math.max(0, Math.min(6, (int) (x * 7 / getWidth())));
		int row = Math.max(0, Math.min(mRows - 1, (int) (y * mRows / getHeight())));
		return mFirstJulianDay + row * 7 + col;
	}

	/**
	 * The Julian day of a time, or of now when time is null.
	 */
	private static int getJulianDay(Time time) {
		if (time == null) {
			time = new Time();
			time.set(System.currentTimeMillis());
		}
		return Time.getJulianDay(time.toMillis(true), time.gmtoff);
	}
}
