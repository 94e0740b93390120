/*
 * Stand-in for the AMap (高德地图) screen: no map SDK or renderer is bundled, so this screen
 * shows the place it is given (city, address, latitude, longitude) in plain text views.
 */
package cn.net.renrelin.hosponlife.map;

import android.os.Bundle;
import android.widget.TextView;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;

/**
 * 商家位置(地图的替代页面): 以文字显示传入的城市、地址和经纬度.
 */
public class NewGaoDeMapActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gaode_map);
		findtop("商家位置");

		CharSequence address = getIntent().getCharSequenceExtra("address");
		String city = getIntent().getStringExtra("city");
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);

		((TextView) findViewById(R.id.map_city)).setText(city == null ? "" : city);
		((TextView) findViewById(R.id.map_address)).setText(address == null ? "" : address);
		((TextView) findViewById(R.id.map_location)).setText("经度：" + longitude + "    纬度：" + latitude);
	}
}
