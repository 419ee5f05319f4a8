package com.renvefen.renvefen.widget;

import android.content.Context;
import android.widget.NumberPicker;

import com.renvefen.renvefen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a birth date (year, month, day wheels, starting at today) and hands the caller the date
 * text together with the constellation and the zodiac animal of that date.
 */
public class DatePickDialog extends WheelPickDialog {

	private static final int YEARS = 100;
	// First day of the next constellation in each month, January first: Capricorn ends on 19
	// January, Aquarius starts on the 20th, and so on.
	private static final int[] CONSTELLATION_EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	private final onDataSetListener mListener;
	private final int mFirstYear;
	private final NumberPicker mYearWheel;
	private final NumberPicker mMonthWheel;
	private final NumberPicker mDayWheel;

	public DatePickDialog(Context context, int theme, onDataSetListener listener) {
		super(context, theme);
		mListener = listener;
		Calendar today = Calendar.getInstance();
		mFirstYear = today.get(Calendar.YEAR) - YEARS;
		mYearWheel = addWheel(numbers(mFirstYear, YEARS + 1));
		mMonthWheel = addWheel(numbers(1, 12));
		mDayWheel = addWheel(numbers(1, 31));
		mYearWheel.setValue(YEARS);
		mMonthWheel.setValue(today.get(Calendar.MONTH));
		NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDayWheel();
			}
		};
		mYearWheel.setOnValueChangedListener(fitDays);
		mMonthWheel.setOnValueChangedListener(fitDays);
		fitDayWheel();
		mDayWheel.setValue(today.get(Calendar.DAY_OF_MONTH) - 1);
	}

	@Override
	protected void onConfirm() {
		int year = mFirstYear + mYearWheel.getValue();
		int month = mMonthWheel.getValue() + 1;
		int day = mDayWheel.getValue() + 1;
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(year, month - 1, day);
		String text = new SimpleDateFormat(getContext().getString(R.string.date_pick_format)).format(date.getTime());

		String[] constellations = getContext().getResources().getStringArray(R.array.constellation_pick_items);
		// Aries (index 0) starts in March, so month m holds index (m + 8) % 12 before its edge day
		// and (m + 9) % 12 from it on.
		int constellation = day < CONSTELLATION_EDGE_DAYS[month - 1] ? (month + 8) % 12 : (month + 9) % 12;
		String[] zodiacs = getContext().getResources().getStringArray(R.array.zodiac_pick_items);
		// By calendar year: 4 AD, like 2008 and 2020, was a year of the rat.
		String zodiac = zodiacs[(year - 4) % 12];

		mListener.onDateSet(text, constellations[constellation], zodiac);
	}

	/**
	 * Offers only the days of the chosen month, keeping the chosen day where it still exists.
	 */
	private void fitDayWheel() {
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(mFirstYear + mYearWheel.getValue(), mMonthWheel.getValue(), 1);
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = mDayWheel.getValue();
		setWheelValues(mDayWheel, numbers(1, days));
		mDayWheel.setValue(Math.min(day, days - 1));
	}

	private static String[] numbers(int first, int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = String.valueOf(first + i);
		}
		return values;
	}

	public interface onDataSetListener {
		public void onDateSet(String date, String constellation, String zodiac);
	}
}
