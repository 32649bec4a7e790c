/*
 * Shows a weather forecast handed over in the launching intent. init reads the WeatherResult extra
 * and, when it is absent, shows a toast and closes the screen. setData fills the header views from
 * the first forecast and gives the remaining forecasts to WeatherAdapter for the list. It does
 * this only when every level of the nested result is present and the forecast list is non-empty.
 */
package com.ws.smarttravel.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.WeatherAdapter;
import com.ws.smarttravel.entity.WeatherResult;
import com.ws.smarttravel.tools.ToastTool;

import java.util.List;

public class WeatherActivity extends AppActivity {

    public static final String ARG_WEATHER = "weather";
    public static final String ARG_LOCATION = "loction";

    private ListView mLVWeather;
    private WeatherAdapter mAdapter;
    private WeatherResult mWeatherResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        init();
    }

    protected void init() {
        mLVWeather = (ListView) findViewById(R.id.lv_forecast);
        mAdapter = new WeatherAdapter(this);
        mLVWeather.setAdapter(mAdapter);
        // The caller must put a serialized WeatherResult under ARG_WEATHER; a missing extra ends
        // the activity straight away.
        mWeatherResult = (WeatherResult) getIntent().getSerializableExtra(ARG_WEATHER);
        if (mWeatherResult == null) {
            ToastTool.show("没有天气数据");
            finish();
        } else {
            setData(mWeatherResult);
        }
    }

    public void setData(WeatherResult result) {
        // A missing level, a zero count or an empty forecast list leaves every view unchanged and
        // shows no message.
        if (result != null && result.getQuery() != null
                && result.getQuery().getCount() != 0
                && result.getQuery().getResults() != null
                && result.getQuery().getResults().getChannel() != null
                && result.getQuery().getResults().getChannel().getItem() != null
                && result.getQuery().getResults().getChannel().getItem().getForecast() != null
                && !result.getQuery().getResults().getChannel().getItem().getForecast().isEmpty()
                && result.getQuery().getResults().getChannel().getLocation() != null) {
            List<WeatherResult.Query.Results.Channel.Item.Forecast> list = result.getQuery().getResults().getChannel().getItem().getForecast();
            // The first forecast is shown as the header and the rest fill the list, so five entries
            // give a header and four rows. The result's own list is left whole.
            WeatherResult.Query.Results.Channel.Item.Forecast item = list.get(0);
            mAdapter.addAll(list.subList(1, list.size()));
            ((TextView) findViewById(R.id.tv_weather)).setText(item.getText());
            ((TextView) findViewById(R.id.tv_temperature)).setText(WeatherAdapter.parseTemperature(item.getLow()) + "-" + WeatherAdapter.parseTemperature(item.getHigh()) + "℃");
            ((TextView) findViewById(R.id.tv_create_time)).setText(result.getQuery().getResults().getChannel().getLastBuildDate() + "." + result.getQuery().getResults().getChannel().getLocation().getCity());
            ((ImageView) findViewById(R.id.iv_weather)).setImageResource(WeatherAdapter.getWeatherImgWhite(item.getText()));
        }
    }
}
