/*
 * Three linked NumberPickers choose a province, then a city of that province, then a county of
 * that city. The whole column state lives in the pickers' current values. getProvince and getCity
 * index the source lists with those values, and updateCities and updateCounties rebuild the lower
 * columns whenever a higher one changes. The optional defaults preselect the first choice by
 * matching area names. Confirming reports the chosen objects through onCityPickedListener.
 */
package com.pelvenor.demo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.pelvenor.address.City;
import com.pelvenor.address.County;
import com.pelvenor.address.Province;
import com.ralnotia.uhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 省/市/县三级地区选择框。没有县级的城市回调时county为null。
 */
public class CityPickerDialog extends Dialog {

	public interface onCityPickedListener {
		void onPicked(Province selectProvince, City selectCity, County selectCounty);
	}

	/**
	 * Never null, because the constructor replaces a null list with an empty one. The index
	 * arithmetic below relies on this.
	 */
	private final List<Province> provinces;
	private final onCityPickedListener listener;
	private Province defaultProvince;
	/**
	 * defaultCity and defaultCounty are consumed once and then set to null. Later province or city
	 * changes by the user therefore start at index 0 instead of jumping back to the default.
	 */
	private City defaultCity;
	private County defaultCounty;

	private NumberPicker npProvince, npCity, npCounty;

	public CityPickerDialog(Activity activity, List<Province> provinces,
			Province defaultProvince, City defaultCity, County defaultCounty,
			onCityPickedListener listener) {
		super(activity);
		this.provinces = provinces == null ? new ArrayList<Province>() : provinces;
		this.defaultProvince = defaultProvince;
		this.defaultCity = defaultCity;
		this.defaultCounty = defaultCounty;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_city_picker);
		npProvince = (NumberPicker) findViewById(R.id.frame_picker_province);
		npCity = (NumberPicker) findViewById(R.id.frame_picker_city);
		npCounty = (NumberPicker) findViewById(R.id.frame_picker_county);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening the keyboard, so values change only by scrolling.
		npProvince.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npCity.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		npCounty.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces.get(i).getAreaName();
		}
		// The province values must be set before updateCities, because getProvince reads
		// npProvince's current value to pick the list. With no default, or an unmatched name,
		// indexOf yields 0.
		setValues(npProvince, names);
		npProvince.setValue(indexOf(provinces, defaultProvince == null ? null : defaultProvince.getAreaName()));
		updateCities();
		npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCities();
			}
		});
		npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCounties();
			}
		});

		((Button) findViewById(R.id.frame_picker_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		((Button) findViewById(R.id.frame_picker_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener fires only when both a province and a city exist. The dialog is
				// dismissed either way.
				Province province = getProvince();
				City city = getCity();
				if (province != null && city != null && listener != null) {
					List<County> counties = city.getCounties();
					// A city without counties reports null. Otherwise npCounty's value indexes the
					// list; it stays in range because updateCounties sized the column from this
					// same list.
					County county = counties == null || counties.isEmpty() ? null
							: counties.get(npCounty.getValue());
					listener.onPicked(province, city, county);
				}
				dismiss();
			}
		});
	}

	private Province getProvince() {
		// For an empty list this returns null. The picker then holds the single blank entry from
		// setValues.
		return provinces.isEmpty() ? null : provinces.get(npProvince.getValue());
	}

	private City getCity() {
		Province province = getProvince();
		// A province with a null or empty city list yields null, and updateCounties then shows a
		// blank county column.
		if (province == null || province.getCities() == null || province.getCities().isEmpty()) {
			return null;
		}
		return province.getCities().get(npCity.getValue());
	}

	private void updateCities() {
		Province province = getProvince();
		List<City> cities = province == null || province.getCities() == null ? new ArrayList<City>()
				: province.getCities();
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).getAreaName();
		}
		setValues(npCity, names);
		if (defaultCity != null) {
			// If the default city is not in this province, indexOf returns 0 and the first city is
			// selected.
			npCity.setValue(indexOf(cities, defaultCity.getAreaName()));
			defaultCity = null;
		}
		// The county column is rebuilt here too, so a province change cascades all the way down:
		// province, then city, then county.
		updateCounties();
	}

	private void updateCounties() {
		City city = getCity();
		List<County> counties = city == null || city.getCounties() == null ? new ArrayList<County>()
				: city.getCounties();
		String[] names = new String[counties.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = counties.get(i).getAreaName();
		}
		setValues(npCounty, names);
		if (defaultCounty != null) {
			npCounty.setValue(indexOf(counties, defaultCounty.getAreaName()));
			defaultCounty = null;
		}
	}

	/**
	 * 换一组选项；空列表显示一个空白项
	 */
	private static void setValues(NumberPicker picker, String[] names) {
		if (names.length == 0) {
			names = new String[] { " " };
		}
		// Clearing the old labels before changing the range keeps the picker from indexing the
		// previous, possibly shorter, label array. Value is reset to 0 before the max shrinks. For
		// example, going from 12 cities to 3 ends at index 0 of range 0..2.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setWrapSelectorWheel(false);
	}

	/**
	 * Compares by name rather than by object, so defaults built from saved text still match. A
	 * null name or no match gives 0. Any element that is neither a Province nor a City is cast to
	 * County.
	 */
	private static int indexOf(List<?> areas, String name) {
		if (name == null) {
			return 0;
		}
		for (int i = 0; i < areas.size(); i++) {
			Object area = areas.get(i);
			String areaName = area instanceof Province ? ((Province) area).getAreaName()
					: area instanceof City ? ((City) area).getAreaName()
							: ((County) area).getAreaName();
			if (name.equals(areaName)) {
				return i;
			}
		}
		return 0;
	}
}
