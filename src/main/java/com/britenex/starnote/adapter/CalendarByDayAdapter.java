/*
 * Builds a calendar-style list that interleaves day header rows with event rows read from a
 * cursor. calculateDays walks the cursor once, adding a header row whenever the start day changes
 * and an event row holding the cursor index, and stores them in mRowInfo. Every adapter method
 * then consults mRowInfo: header rows are drawn here, and event rows are handed to the wrapped
 * CalendarByItemAdapter at their cursor index. Until calculateDays runs, or after
 * clearDayHeaderInfo, mRowInfo is null and list positions pass straight through to the item
 * adapter.
 */
package com.britenex.starnote.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britenex.starnote.R;
import com.britenex.starnote.util.LangUtil;

import java.util.ArrayList;

public class CalendarByDayAdapter extends BaseAdapter {
	private static final String TAG = "CalendarByDayAdapter";
	private static final int TYPE_DAY = 0;
	private static final int TYPE_MEETING = 1;
	private static final int TYPE_LAST = 2;
	
	/**
	 * Shared scratch value reused by every header bind to turn a Julian day into milliseconds.
	 */
	private Time mTime;
	private Context mContext;
	private LayoutInflater mInflater;
	private CalendarByItemAdapter mCalendarByItemAdapter;
	/**
	 * One entry per list row; null means pass-through mode, where list positions equal cursor
	 * positions.
	 */
	private ArrayList<RowInfo> mRowInfo;
	/**
	 * Julian day of the current date, refreshed on each calculateDays call and compared against
	 * header days to highlight today.
	 */
	private int mTodayJulianDay;
	/**
	 * Lower-cased language code read once at construction; getLongDateFormat picks its format from
	 * it.
	 */
	private String mLang;
	
    private static class ViewHolder {
        TextView dateView;
    }
    
	/**
	 * mType is TYPE_DAY or TYPE_MEETING; mData is a Julian day for headers and a cursor position
	 * for events.
	 */
	private static class RowInfo {
		final int mType ;
		final int mData ;
		
		RowInfo(final int type, final int data) {
			this.mType = type;
			this.mData = data;
		}
	}
	
    public CalendarByDayAdapter(Context context, CalendarByItemAdapter caa) {
    	mTime = new Time();
        mContext = context;
        mCalendarByItemAdapter = caa;
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mLang = mContext.getResources().getConfiguration().locale.getLanguage().toLowerCase();
    }
    
    /**
     * In pass-through mode the count is the cursor's row count; otherwise header rows are counted
     * too.
     */
    public int getCount() {
    	if(mRowInfo != null)
    		return mRowInfo.size();
    	else
    		return mCalendarByItemAdapter.getCount();    
    }

    /**
     * Header rows return their RowInfo itself; event rows return the item adapter's item at the
     * stored cursor index.
     */
    public Object getItem(int position) {
    	Object o = null;
    	
    	if(mRowInfo != null) {
			RowInfo ri = mRowInfo.get(position);
			if(ri.mType == TYPE_DAY)
				o = ri;
			else
				o = mCalendarByItemAdapter.getItem(ri.mData);
    	} else
    		o = mCalendarByItemAdapter.getItem(position);
    	
    	return o;
    }

    /**
     * Header rows use the list position as id, event rows the item adapter's id for their cursor
     * row.
     */
    public long getItemId(int position) {
    	long i = 0;
    	
    	if(mRowInfo != null) {
			RowInfo ri = mRowInfo.get(position);
			if(ri.mType == TYPE_DAY)
				i = position;
			else
				i = mCalendarByItemAdapter.getItemId(ri.mData);
    	} else 
    		i = mCalendarByItemAdapter.getItemId(position);
    	
    	return i;
    }
    
    /**
     * Two view types let the list recycle header and event views separately, so a header's
     * convertView carries this class's ViewHolder.
     */
    public int getViewTypeCount() {
    	return TYPE_LAST;
    }
    
    /**
     * Without row info, or past its end, every row reports TYPE_DAY.
     */
    public int getItemViewType(int position) {
    	int i = TYPE_DAY;

    	if(mRowInfo != null) {
    		if(mRowInfo.size() > position)
    			i = mRowInfo.get(position).mType;
    	}
    	
    	return i;
    }

    public boolean areAllItemsEnabled() {
    	return false;
    }

    /**
     * Headers are not clickable; event rows, and every row in pass-through mode, are.
     */
    public boolean isEnabled(int position) {
    	boolean b = true;
    	
    	if(mRowInfo != null && position < mRowInfo.size()) {    		
    		RowInfo ri = mRowInfo.get(position);
    		b = ri.mType == TYPE_MEETING;
        }
    	
		return b;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	View v;
		
    	if(mRowInfo == null || position > mRowInfo.size()) {
			// request for a list item
			v = mCalendarByItemAdapter.getView(position, convertView, parent);
    	}
    	else {
    		// request for a view row
    		RowInfo row_info = mRowInfo.get(position);
    		if (row_info.mType == TYPE_DAY) {
    			ViewHolder holder;

    			// Use a ViewHolder and cache it
    			if (convertView == null || convertView.getTag() == null) {
    				holder = new ViewHolder();
    				v = mInflater.inflate(R.layout.list_calendar_week_day, parent, false);
    				holder.dateView = (TextView) v.findViewById(R.id.date);
    				v.setTag(holder);
    			} else {
    				v = convertView;
    				holder = (ViewHolder) v.getTag();
    			}

    			// setJulianDay fills mTime with that day and returns its start in milliseconds,
    			// which feeds the date formatting below.
    			long millis = mTime.setJulianDay(row_info.mData);
    			String dateString;
    			if (row_info.mData == mTodayJulianDay) {
    				dateString = mContext.getString(R.string.listcalendar_today) + " . . . . " 
    						+ getLongDateFormat(millis);
    				// Today's header gets its own colour. Every other header is set back to white,
    				// so a recycled view never keeps today's colour.
    				holder.dateView.setTextColor(0xFFFDD017);
    			} else {
    				dateString = getLongDateFormat(millis);
    				holder.dateView.setTextColor(Color.WHITE);
    			}
    			holder.dateView.setText(dateString);
    		} else if (row_info.mType == TYPE_MEETING) {
    			// Event rows are drawn by the item adapter using the cursor index, not the list
    			// position.
    			v = mCalendarByItemAdapter.getView(row_info.mData, convertView, parent);
    		} else {
    			throw new IllegalStateException("Unknown event type:" + row_info.mType);
    		}
		}
    	
    	return v;
    }
    
	public void clearDayHeaderInfo() {
		mRowInfo = null;
	}

	/**
	 * Example: cursor rows starting on days 100, 100 and 102 give DAY 100, MEETING 0, MEETING 1,
	 * DAY 102, MEETING 2. Rows are read from the cursor's current position onwards via moveToNext,
	 * and rows out of day order produce a repeated header for a day.
	 */
	public void calculateDays(Cursor cur) {
		ArrayList<RowInfo> day_views = new ArrayList<RowInfo>();
		int prevStartDay = -1;
		Time date = new Time();
		long start_time;
		long now = System.currentTimeMillis();
		date.set(now);
		mTodayJulianDay = Time.getJulianDay(now, date.gmtoff);
		int index = 0;

		// Column 3 of the cursor holds each event's start time in milliseconds.
		int startTimeIndex = 3;

		while(cur.moveToNext()) {
			start_time = cur.getLong(startTimeIndex);
			// Today and each event's day are both computed with the local offset of the current
			// time.
			int current_startday = Time.getJulianDay(start_time, date.gmtoff); 

			boolean newDay = false;
			if(current_startday != prevStartDay) {
				if(prevStartDay != -1) {
					int j = prevStartDay + 1;
					for (; j <= current_startday; j++) {
					}
					newDay = true;
				} else {
					newDay = true;
				}
				
				if(newDay) {
					day_views.add(new RowInfo(TYPE_DAY, current_startday));
				}

				prevStartDay = current_startday;
			}

			// Each cursor row gets one event row whose data is its cursor position, counted from
			// zero.
			day_views.add(new RowInfo(TYPE_MEETING, index));
			index++;
		} // while

		// The -1 start value survives only when the cursor yielded no rows.
		if(prevStartDay > 0) {  // for the last one
			date.setJulianDay(prevStartDay);

			// Moving to day 0 of the next month and normalizing lands on the last day of the
			// header's month, e.g. a header in April gives April 30.
			date.month++;
			date.monthDay = 0;
			long millis = date.normalize(true);
			int lastDayOfMonth = Time.getJulianDay(millis, date.gmtoff);

			int j = prevStartDay + 1;
			for (; j <= lastDayOfMonth; j++) {
			}
		}
		
		mRowInfo = day_views;
	}
	
	/**
	 * Returns the list position of the header for the given day, or of the closest header.
	 * Example: headers for days 10 and 14 with a target of 13 give distances 3 then 1, so the
	 * day-14 header wins; ties keep the earlier header. Headers 1000 or more days away are never
	 * picked, leaving position 0, which is also returned in pass-through mode.
	 */
	public int findDayPositionNearestTime(Time time) {
		if(mRowInfo != null) {
			long millis = time.toMillis(false);
			int julianDay = Time.getJulianDay(millis, time.gmtoff);
			int lastDistance = 1000;
			int position = 0;
			int len = mRowInfo.size();
			
			for(int i=0; i<len; i++) {
				RowInfo ri = mRowInfo.get(i);
				if(ri.mType == TYPE_DAY) {
					int distance = Math.abs(julianDay - ri.mData);
					if(distance == 0) {
						position = i;
						break;
					}
						
					if(distance < lastDistance) {
						lastDistance = distance;
						position = i;
					} 
				}
			} 
			
			return position;
		}
		
		return 0;
	}
	
	/**
	 * Walks backwards from position to the nearest header at or above it and returns its Julian
	 * day; returns 0 when there is no row info, the position is out of range, or no header
	 * precedes it.
	 */
	public int findJulianDayFromPosition(int position) {	
		if(mRowInfo != null && position >= 0) {
			int len = mRowInfo.size();
			
			if(position < len) {
				while(position >= 0) {
					RowInfo ri = mRowInfo.get(position);
					if(ri.mType == TYPE_DAY)
						return ri.mData;
					
					--position;
				}
			} 
		}
		
		return 0;
	}
	
	/**
	 * Maps a list position to a cursor position for event rows; header rows and pass-through mode
	 * return the position unchanged.
	 */
	public int getCursorPosition(int listPos) {
		if(mRowInfo != null) {
			if(listPos >= 0) {
				RowInfo ri = mRowInfo.get(listPos);
				if(ri.mType == TYPE_MEETING)
					listPos = ri.mData;
			}
		}
		return listPos;
	}
	
	/**
	 * Korean uses LangUtil patterns for the date and weekday; every other language uses the
	 * platform long date format followed by the abbreviated weekday in parentheses.
	 */
	public String getLongDateFormat(long millis) {
		if(mLang.equals("ko"))
			return LangUtil.getDateString(mContext.getResources(), millis, "yyyyMd") + " (" + LangUtil.getDateString(mContext.getResources(), millis, "E") + ")";
		else
			return DateFormat.getLongDateFormat(mContext).format(millis) + " (" + DateFormat.format("EEE", millis) + ")";
	}
}
