/*
 * Lays out year, month and day QuickPicker children and keeps them in step with one Calendar
 * holding the chosen date, clamped between a minimum and a maximum date. Children are recognised
 * by id as they are added, whether from the inflated ymLayout or from a parent layout, and each
 * gets its own Adapter and the shared position listener. Scrolling a picker rolls one calendar
 * field by the change in position. checkRange then clamps the date, resizes the day list for the
 * month and repositions the pickers of smaller fields. Finally the OnDateChangeListener receives
 * the date, with a 0-based month.
 */
package ym.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvibex.droid.R;

import java.util.Calendar;

public class QuickDatePicker extends LinearLayout {
	private static final String DEFAULT_YEAR_FORMATTER = "%1$d年";
	private static final String DEFAULT_MONTH_FORMATTER = "%1$d月";
	private static final String DEFAULT_DAY_FORMATTER = "%1$d日";

	private static final int YEAR_START = 1800;
	private static final int YEAR_RANGE = 400;// 1800 - 2200

	private static final String TAG = "QuickDatePicker";
	static final boolean DEBUG = false;

	private QuickPicker mYearPicker;
	private QuickPicker mMonthPicker;
	private QuickPicker mDayPicker;

	private Adapter mYearAdapter = new Adapter();
	private Adapter mMonthAdapter = new Adapter();
	private Adapter mDayAdapter = new Adapter();

	/**
	 * All three calendars carry the time of day taken in init, because set(year, month, day)
	 * changes only date fields, so before and after compare dates at one clock time.
	 */
	private Calendar mCalendar;
	private Calendar mMinCalendar;
	private Calendar mMaxCalendar;

	private OnDateChangeListener mOnDateChangeListener;

	public QuickDatePicker(Context context) {
		super(context);
		init(context, null);
	}

	public QuickDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * The position change is applied as a delta: moving the month picker from position 2 to 5
	 * rolls MONTH by +3. roll leaves larger fields alone, so spinning past December wraps to
	 * January without changing the year. Each checkRange level refreshes only pickers below the
	 * one moved, since that picker already shows its new position.
	 */
	private QuickPicker.OnPositionChangeListener mOnPositionListener = new QuickPicker.OnPositionChangeListener() {

		@Override
		public void onPositionChange(QuickPicker picker, int oldPosition, int newPosition) {
			switch (picker.getId()) {
			case R.id.ym_widget_quick_date_picker_year: {
				mCalendar.roll(Calendar.YEAR, newPosition - oldPosition);
				checkRange(2);
			}
				break;
			case R.id.ym_widget_quick_date_picker_month: {
				mCalendar.roll(Calendar.MONTH, newPosition - oldPosition);
				checkRange(1);
			}
				break;
			case R.id.ym_widget_quick_date_picker_day: {
				mCalendar.roll(Calendar.DAY_OF_MONTH, newPosition - oldPosition);
				checkRange(0);
			}
				break;
			}
			if (mOnDateChangeListener != null) {
				mOnDateChangeListener.onDateChange(QuickDatePicker.this, mCalendar.get(Calendar.YEAR),
						mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
			}
		}

	};

	/**
	 * Runs for every child, including those added by inflating ymLayout in init; only the three
	 * ids are wired, and other views are added untouched. checkRange(3) then positions whichever
	 * pickers exist so far on the current date.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		switch (child.getId()) {
		case R.id.ym_widget_quick_date_picker_year: {
			mYearPicker = (QuickPicker) child;
			mYearPicker.setAdapter(mYearAdapter);
			mYearPicker.setOnPositionChangeListener(mOnPositionListener);
		}
			break;
		case R.id.ym_widget_quick_date_picker_month: {
			mMonthPicker = (QuickPicker) child;
			mMonthPicker.setAdapter(mMonthAdapter);
			mMonthPicker.setOnPositionChangeListener(mOnPositionListener);
		}
			break;
		case R.id.ym_widget_quick_date_picker_day: {
			mDayPicker = (QuickPicker) child;
			mDayPicker.setAdapter(mDayAdapter);
			mDayPicker.setOnPositionChangeListener(mOnPositionListener);
		}
			break;
		}
		checkRange(3);
		super.addView(child, index, params);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);

		long currentTimeMillis = System.currentTimeMillis();
		mCalendar = Calendar.getInstance();
		mMinCalendar = Calendar.getInstance();
		mMaxCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(currentTimeMillis);
		mMinCalendar.setTimeInMillis(currentTimeMillis);
		// The bounds start at 1800-01-01 and 2200-12-31, keeping the current time of day.
		mMinCalendar.set(YEAR_START, Calendar.JANUARY, 1);
		mMaxCalendar.setTimeInMillis(currentTimeMillis);
		mMaxCalendar.set(YEAR_START + YEAR_RANGE, Calendar.DECEMBER, 31);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickDatePicker);
		int layoutId = a.getResourceId(R.styleable.QuickDatePicker_ymLayout, 0);
		String yearFormatter = a.getString(R.styleable.QuickDatePicker_ymYearFormatter);
		String monthFormatter = a.getString(R.styleable.QuickDatePicker_ymMonthFormatter);
		String dayFormatter = a.getString(R.styleable.QuickDatePicker_ymDayFormatter);
		a.recycle();
		// Formatters are set before inflation so the pickers' first texts already use them; a
		// missing attribute falls back to the default pattern.
		mYearAdapter.setFormatter(yearFormatter != null ? yearFormatter : DEFAULT_YEAR_FORMATTER);
		mMonthAdapter.setFormatter(monthFormatter != null ? monthFormatter : DEFAULT_MONTH_FORMATTER);
		mDayAdapter.setFormatter(dayFormatter != null ? dayFormatter : DEFAULT_DAY_FORMATTER);

		// Inflating with attach set to true routes each child through addView above.
		if (layoutId != 0) {
			LayoutInflater.from(context).inflate(layoutId, this, true);
		}
	}

	/**
	 * Clamps the date into the allowed range and refreshes the pickers;
	 * {@code fall} is the highest picker level to update (3 = year, 2 = month, 1 = day).
	 */
	private void checkRange(int fall) {
		// Clamping can change every field, so it forces a full refresh.
		if (mCalendar.before(mMinCalendar)) {
			fall = 3;
			mCalendar.setTimeInMillis(mMinCalendar.getTimeInMillis());
		} else if (mCalendar.after(mMaxCalendar)) {
			fall = 3;
			mCalendar.setTimeInMillis(mMaxCalendar.getTimeInMillis());
		}

		mYearAdapter.setMin(mMinCalendar.get(Calendar.YEAR));
		mYearAdapter.setMax(mMaxCalendar.get(Calendar.YEAR));
		// Calendar months are 0-based while the month list shows 1 to 12.
		mMonthAdapter.setMin(Calendar.JANUARY + 1);
		mMonthAdapter.setMax(Calendar.DECEMBER + 1);
		mDayAdapter.setMin(1);
		// The day count follows the month now in mCalendar, e.g. 29 for February 2024.
		mDayAdapter.setMax(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

		// Cases fall through: 3 positions year, month and day; 2 positions month and day; 1
		// positions only day; 0 positions none. A position is the value minus the adapter minimum:
		// 2024 gives 224, and March (MONTH 2) gives 2 - 1 + 1 = 2, which displays as 3.
		switch (fall) {
		case 3:
			if (mYearPicker != null) {
				mYearPicker.setPosition(mCalendar.get(Calendar.YEAR) - mYearAdapter.getMin());
			}
		case 2:
			if (mMonthPicker != null) {
				mMonthPicker.setPosition(mCalendar.get(Calendar.MONTH) - mMonthAdapter.getMin() + 1);
			}
		case 1:
			if (mDayPicker != null) {
				mDayPicker.setPosition(mCalendar.get(Calendar.DAY_OF_MONTH) - mDayAdapter.getMin());
			}
		}

	}

	/**
	 * month is 0-based, matching Calendar, getMonth and the listener.
	 */
	public void setDate(int year, int month, int day) {
		mCalendar.set(year, month, day);
		checkRange(3);
	}

	/**
	 * If the new minimum passes the maximum, the maximum moves to the next day, e.g. a minimum of
	 * 2030-01-10 makes the maximum 2030-01-11.
	 */
	public void setMinDate(int year, int month, int day) {
		mMinCalendar.set(year, month, day);
		if (mMaxCalendar.before(mMinCalendar)) {
			mMaxCalendar.set(year, month, day);
			mMaxCalendar.add(Calendar.DATE, 1);
		}
		checkRange(3);
	}

	/**
	 * Mirrors setMinDate: a maximum before the minimum pulls the minimum to the day before.
	 */
	public void setMaxDate(int year, int month, int day) {
		mMaxCalendar.set(year, month, day);
		if (mMinCalendar.after(mMaxCalendar)) {
			mMinCalendar.set(year, month, day);
			mMinCalendar.add(Calendar.DATE, -1);
		}
		checkRange(3);
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	/**
	 * 0-based, so January is 0.
	 */
	public int getMonth() {
		return mCalendar.get(Calendar.MONTH);
	}

	public int getDay() {
		return mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Milliseconds since the epoch, including the time of day taken in init.
	 */
	public long getDate() {
		return mCalendar.getTimeInMillis();
	}

	public void setOnDateChangeListener(OnDateChangeListener listener) {
		mOnDateChangeListener = listener;
	}

	public interface OnDateChangeListener {
		void onDateChange(QuickDatePicker view, int year, int month, int dayOfMonth);
	}

	/**
	 * Maps picker positions onto mMin..mMax: position p shows the value mMin + p, and a year range
	 * of 1800 to 2200 gives a count of 401.
	 */
	private class Adapter implements QuickPicker.Adapter {
		protected int mMin;
		protected int mMax;
		protected String mFormat;
		protected SparseArray<String> mCache = new SparseArray<String>();

		void setMin(int min) {
			mMin = min;
		}

		int getMin() {
			return mMin;
		}

		void setMax(int max) {
			mMax = max;
		}

		int getMax() {
			return mMax;
		}

		void setFormatter(String format) {
			mFormat = format;
			mCache.clear();
		}

		@Override
		public int getCount() {
			return mMax - mMin + 1;
		}

		@Override
		public String getText(int position) {
			// The cache is keyed by value, not position, so it stays valid when min or max move;
			// it is cleared only when the format changes.
			position += mMin;
			String text = mCache.get(position);
			if (text == null) {
				if (mFormat != null) {
					// The format receives the value as its single int argument, e.g. %1$d月 with 3.
					text = String.format(mFormat, position);
				} else {
					text = String.valueOf(position);
				}
				mCache.put(position, text);
			}
			return text;
		}

	}

}
