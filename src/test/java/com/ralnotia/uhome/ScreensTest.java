/*
 * Opens every activity the manifest declares, after a real login against the in-process server,
 * and collects each one that throws while it is created, started and resumed. Activity names come
 * from PackageManager; extras maps each simple class name to the extras that screen reads,
 * building model objects through setDatas or setters where a screen expects one. All failures are
 * gathered and compared with an empty list at the end, so one run reports every broken screen at
 * once.
 */
package com.ralnotia.uhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralnotia.uhome.components.model.ShareModel;
import com.ralnotia.uhome.guide.model.GuideModel;
import com.ralnotia.uhome.main.goods.model.DistributionMode;
import com.ralnotia.uhome.main.goods.model.ShopCart;
import com.ralnotia.uhome.me.model.AddressModel;
import com.ralnotia.uhome.me.model.InviteModel;
import com.ralnotia.uhome.order.model.Seller;
import com.ralnotia.uhome.payment.model.BillingModel;
import com.ralnotia.uhome.payment.model.NewDetailBillingModel;

/** Every Activity of the manifest opens, logged in, with the extras its callers pass: no view or resource missing. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppRun {

	@Test
	public void everyScreenOfTheManifestOpens() throws Exception {
		// Screens that need a session rely on this login having stored it first.
		login(OWNER, OWNER_PASSWORD);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] activities = pm.getPackageInfo("com.ralnotia.uhome", PackageManager.GET_ACTIVITIES).activities;
		// A lower bound keeps an empty or partial activity list from passing vacuously.
		assertTrue(activities.length > 60);
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			// Takes the simple name after the last dot: a name ending in .common.LoginActivity
			// gives LoginActivity.
			Intent intent = extras(new Intent(), info.name.substring(info.name.lastIndexOf('.') + 1));
			try {
				// setup drives create, start, post-create and resume, so a failure in any of those
				// lifecycle steps is caught.
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
			} catch (Throwable e) {
				// Catching Throwable keeps the loop going past errors as well as exceptions, and
				// each trace is printed for diagnosis.
				e.printStackTrace();
				failed.add(info.name + ": " + e);
			}
		}
		// Comparing against an empty list makes the failure message show every collected name and
		// error.
		assertEquals(new ArrayList<String>(), failed);
	}

	/** The extras each screen's callers put. */
	private static Intent extras(Intent intent, String screen) throws Exception {
		// Screens not listed get a bare intent; listed ones receive the keys and value types they
		// read, such as id as the String "1" rather than an int.
		switch (screen) {
		case "ForgotPwdActivity":
			return intent.putExtra("from", 1);
		case "HomeAdvertActivity":
			return intent.putExtra("type", "2").putExtra("noticeid", "1");
		case "GuideActivity":
			return intent.putExtra("title", "通知公告").putExtra("category_id", "2");
		case "GuideDetail":
			GuideModel guide = new GuideModel();
			// The model is filled through setDatas, the same JSON path the app uses, and then put
			// as an extra.
			guide.setDatas(new JSONObject().put("id", "1").put("title", "公告").put("content", "<p>内容</p>").put("image", ""));
			return intent.putExtra("model", guide);
		case "NoticeInfoActivity":
		case "OwnerCommentDetailActivity":
		case "OrderInfoActivity":
		case "OrderLogisticsActivity":
		case "MyOutDetailActivity":
		case "MyComeDetailActivity":
		case "SellerInfoActivity":
			return intent.putExtra("id", "1");
		case "ComplainInfoActivity":
			return intent.putExtra("id", "1").putExtra("model", "1");
		case "ReplyCommentActivity":
			return intent.putExtra("topicpid", "1").putExtra("comment_pid", "0");
		case "GoodDetailActivity":
		case "GoodCommentDetail":
			return intent.putExtra("goodid", "1");
		case "AdActivity":
			return intent.putExtra("url", "http://127.0.0.1/").putExtra("title", "广告");
		case "IndexSerchActivity":
			return intent.putExtra("serchText", "米").putExtra("shop_id", "1");
		case "SellerDetailActivity":
			return intent.putExtra("shopid", "1");
		case "InviteAddActivity":
			return intent.putExtra("type", "1");
		case "InviteInfoActivity":
			InviteModel invite = new InviteModel();
			invite.setDatas(new JSONObject().put("id", "1").put("type", "1").put("name", "李四").put("mobile", "13800000002"));
			return intent.putExtra("model", invite);
		case "AddressInfoActivity":
		case "EidtAdressActivity":
			AddressModel address = new AddressModel();
			address.setDatas(new JSONObject().put("id", "1").put("receiver", "张三").put("receiver_mobile", "13800000001")
					.put("address_province", "广东省").put("address_city", "广州市").put("address_county", "天河区")
					.put("address_detail", "一路1号").put("is_default", "1"));
			return intent.putExtra("data", address);
		case "CommentGoodActivity":
			return intent.putExtra("id", "1").putExtra("goodid", "1").putExtra("goodname", "大米").putExtra("pic", "")
					.putExtra("price", "10").putExtra("shopid", "1").putExtra("time", "2026-12-01");
		case "SureOrderActivity":
			Seller seller = new Seller();
			seller.setShop_id("1");
			seller.setShopName("便利店");
			// Empty cart and delivery lists give the order screen one seller with nothing in it,
			// rather than null lists.
			seller.setChildlistview(new ArrayList<ShopCart>());
			seller.setDeliveryInfo(new ArrayList<DistributionMode>());
			ArrayList<Seller> sellers = new ArrayList<Seller>();
			sellers.add(seller);
			return intent.putExtra("purchaseGoodDetails", sellers).putExtra("submitflag", "1");
		case "PaymentActivity":
			return intent.putExtra("orderids", "1").putExtra("sn", "1").putExtra("totalmoney", "10.00");
		case "ParkActivity":
			// An empty list is enough for the screen to open with no bills.
			return intent.putExtra("array", new ArrayList<NewDetailBillingModel>());
		case "BillingDetail":
			BillingModel bill = new BillingModel();
			bill.setDatas(new JSONObject().put("garbage_fee", "10").put("area_fee", "200").put("area", "100").put("unit_price", "2")
					.put("delaying_fee", "0").put("total_fee", "210"));
			return intent.putExtra("model", bill);
		case "PropertyDetailActivity":
			return intent.putExtra("room_category", "1");
		case "ViewPagerActivity":
			ArrayList<String> urls = new ArrayList<String>();
			urls.add("http://127.0.0.1/none.png");
			// Index 0 points at the only URL in the list, so the pager's start position is in
			// range.
			return intent.putExtra("image_urls", urls).putExtra("image_index", 0);
		case "QrCodeActivity":
			return intent.putExtra("message", "tc-visit-1-张三-13800000001").putExtra("title", "访客二维码");
		case "ShareWeiBoActivity":
			ShareModel share = new ShareModel();
			share.setTitle("优享家");
			share.setText("分享");
			share.setUrl("http://127.0.0.1/");
			return intent.putExtra("model", share);
		case "NewGaoDeMapActivity":
			// Latitude and longitude go in as doubles, not strings.
			return intent.putExtra("city", "广州市").putExtra("address", "天河路1号").putExtra("latitude", 23.1).putExtra("longitude", 113.3);
		default:
			return intent;
		}
	}
}
