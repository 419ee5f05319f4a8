/*
 * Reads the whole place tree once into mProvinces, then fills three wheels from it. The city wheel
 * shows the cities of the selected province and the district wheel the districts of the selected
 * city. A province change refills both lower wheels, while a city change refills only the
 * districts. onConfirm reads back the shown names at each wheel's value.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.widget.NumberPicker;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a province, one of its cities and one of that city's districts, and hands the three names
 * to the caller's listener. The places come from res/raw/location_pick_dialog.json: an array of
 * {name, cities: [{name, districts: [names]}]}.
 */
public class LocationPickDialog extends WheelPickDialog {

	private final onLocationSetListener mListener;
	private final JSONArray mProvinces;
	private final NumberPicker mProvinceWheel;
	private final NumberPicker mCityWheel;
	private final NumberPicker mDistrictWheel;

	public LocationPickDialog(Context context, int theme, onLocationSetListener listener) {
		super(context, theme);
		mListener = listener;
		mProvinces = readPlaces(context);
		// Order matters: cities() reads the province wheel's value and districts() reads the city
		// wheel's, so each wheel must exist before the next one is filled.
		mProvinceWheel = addWheel(names(mProvinces));
		mCityWheel = addWheel(names(cities()));
		mDistrictWheel = addWheel(districts());
		mProvinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Cities are refilled before districts because districts() looks up the city
				// wheel's value in the newly selected province's city list.
				setWheelValues(mCityWheel, names(cities()));
				setWheelValues(mDistrictWheel, districts());
			}
		});
		mCityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setWheelValues(mDistrictWheel, districts());
			}
		});
	}

	@Override
	protected void onConfirm() {
		// Takes the names from each wheel's displayed strings rather than the JSON, so they match
		// what the user saw.
		mListener.onLocationSet(mProvinceWheel.getDisplayedValues()[mProvinceWheel.getValue()],
				mCityWheel.getDisplayedValues()[mCityWheel.getValue()],
				mDistrictWheel.getDisplayedValues()[mDistrictWheel.getValue()]);
	}

	private JSONArray cities() {
		return mProvinces.optJSONObject(mProvinceWheel.getValue()).optJSONArray("cities");
	}

	private String[] districts() {
		JSONArray districts = cities().optJSONObject(mCityWheel.getValue()).optJSONArray("districts");
		String[] values = new String[districts.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = districts.optString(i);
		}
		return values;
	}

	/**
	 * Each place's "name" field in array order, so a wheel value equals the place's index in the
	 * JSON array.
	 */
	private static String[] names(JSONArray places) {
		String[] values = new String[places.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = places.optJSONObject(i).optString("name");
		}
		return values;
	}

	/**
	 * Wraps read and parse errors in IllegalStateException, so a bad resource fails when the
	 * dialog is built. The stream is closed whether or not parsing succeeds.
	 */
	private static JSONArray readPlaces(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.location_pick_dialog);
		try {
			return new JSONArray(Utility.readText(in));
		} catch (IOException e) {
			throw new IllegalStateException("location data unreadable", e);
		} catch (JSONException e) {
			throw new IllegalStateException("location data malformed", e);
		} finally {
			Utility.closeQuietly(in);
		}
	}

	public interface onLocationSetListener {
		public void onLocationSet(String province, String city, String district);
	}
}
