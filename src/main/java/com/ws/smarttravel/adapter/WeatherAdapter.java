package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.WeatherResult.Query.Results.Channel.Item.Forecast;

/**
 * Forecast rows: condition icon, condition text and the low-high range in degrees Celsius.
 */
public class WeatherAdapter extends AppAdapter<Forecast> {

	public WeatherAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_weather, parent, false);
		}
		Forecast item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_weather)).setText(item.getText());
		((TextView) convertView.findViewById(R.id.tv_temperature)).setText(
				parseTemperature(item.getLow()) + "-" + parseTemperature(item.getHigh()) + "℃");
		((ImageView) convertView.findViewById(R.id.iv_weather)).setImageResource(getWeatherImgWhite(item.getText()));
		return convertView;
	}

	/**
	 * The forecast gives degrees Fahrenheit; this returns whole degrees Celsius, or the text
	 * unchanged when it is not a number.
	 */
	public static String parseTemperature(String fahrenheit) {
		try {
			return String.valueOf(Math.round((Float.parseFloat(fahrenheit) - 32) / 1.8f));
		} catch (Exception e) {
			return fahrenheit;
		}
	}

	/**
	 * The icon for a condition text such as "Sunny", "Light Rain" or "晴".
	 */
	public static int getWeatherImgWhite(String text) {
		String t = text == null ? "" : text.toLowerCase();
		if (t.contains("snow") || t.contains("雪")) {
			return R.drawable.weather_snow;
		} else if (t.contains("rain") || t.contains("shower") || t.contains("storm") || t.contains("雨")) {
			return R.drawable.weather_rain;
		} else if (t.contains("sun") || t.contains("clear") || t.contains("fair") || t.contains("晴")) {
			return R.drawable.weather_sun;
		}
		return R.drawable.weather_cloud;
	}
}
