/*
 * Binds a list of Seller groups, each owning a list of ShopCart children, to an expandable list.
 * Check boxes change the model objects directly and then redraw: a seller box sets all its
 * children, and a child box recomputes its seller. The page learns of each change through
 * onCheckedChanged, and quantity changes only reach it as +1/-1 requests, since the adapter never
 * edits the count itself. setState swaps the quantity stepper for plain text.
 */
package com.ralnotia.uhome.shopcart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.StringUtil;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.components.GoodAddAndSubView;
import com.ralnotia.uhome.main.goods.model.ShopCart;
import com.ralnotia.uhome.order.model.Seller;
import com.ralnotia.uhome.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车：商家为组，商品为子项。勾选与数量变化通过 onCheckedChanged 回调给购物车页面。
 */
public class ShopCartExpandListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Public and kept by reference, not copied. Counts and views are read from it on every call,
	 * so edits made through it show after notifyDataSetChanged.
	 */
	public List<Seller> list;
	private Context context;
	private LayoutInflater inflater;
	private onCheckedChanged listener;
	private int state = 0;// 0 正常，1 编辑

	public ShopCartExpandListViewAdapter(Context context, ArrayList<Seller> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public void setOnCheckedChanged(onCheckedChanged listener) {
		this.listener = listener;
	}

	/**
	 * 0 正常状态显示数量加减器，1 编辑状态只显示数量
	 */
	public void setState(int state) {
		// Any value other than 0 acts as edit mode. The list redraws at once, so every visible
		// child switches between the stepper and the count text.
		this.state = state;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getChildlistview().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getChildlistview().get(childPosition);
	}

	/**
	 * Ids are just positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shopcart_group, parent, false);
		}
		CheckBox cbSeller = (CheckBox) convertView.findViewById(R.id.cb_seller);
		TextView tvShopName = (TextView) convertView.findViewById(R.id.tv_shopname);
		final Seller seller = list.get(groupPosition);
		tvShopName.setText(seller.getShopName());
		cbSeller.setChecked(seller.isChecked());
		// The click listener is set on every bind because convert views are reused; it must
		// capture this row's seller, not the one the view showed last.
		cbSeller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) v).isChecked();
				seller.setChecked(isChecked);
				for (ShopCart shopcart : seller.getChildlistview()) {
					shopcart.setChecked(isChecked);
				}
				if (listener != null) {
					listener.ChildNotify(isChecked, seller);
				}
				// Redraws every row so the children's boxes reflect the new state; the model was
				// already changed above.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shopcart_child, parent, false);
		}
		CheckBox cbGood = (CheckBox) convertView.findViewById(R.id.cb_good);
		ImageView ivGood = (ImageView) convertView.findViewById(R.id.iv_good);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_goodname);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_goodprice);
		TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_goodnumber);
		TextView tvStock = (TextView) convertView.findViewById(R.id.tv_stock);
		GoodAddAndSubView addSubView = (GoodAddAndSubView) convertView.findViewById(R.id.asv_number);

		final Seller seller = list.get(groupPosition);
		final ShopCart shopcart = seller.getChildlistview().get(childPosition);
		tvName.setText(shopcart.getGood_name());
		Glide.with(context).load(shopcart.getGoodImgUrl()).into(ivGood);
		String groupPrice = shopcart.getGroup_buy_price();
		double price;
		// A group-buy price wins only when it is present, is not the text "null", and is nonzero.
		// "12.5" gives 12.5, while "0" or "null" fall back to the goods price.
		if (groupPrice != null && !groupPrice.equals("") && !groupPrice.equals("null") && StringUtil.toDouble(groupPrice) != 0) {
			price = StringUtil.toDouble(groupPrice);
		} else {
			price = StringUtil.toDouble(shopcart.getGood_price());
		}
		tvPrice.setText(context.getResources().getString(R.string.money_unit) + Util.getNotE(price));
		int number = StringUtil.toInt(shopcart.getNumber());
		int stock = StringUtil.toInt(shopcart.getStock());
		tvNumber.setText("x" + number);
		// The stock notice shows only when the stock is zero or less.
		tvStock.setVisibility(stock > 0 ? View.GONE : View.VISIBLE);

		if (state == 0) {
			addSubView.setVisibility(View.VISIBLE);
			tvNumber.setVisibility(View.GONE);
			// 数量以服务器确认后为准：加减器本身不改数字，只把 +1/-1 交给页面
			addSubView.setIscanadd(false);
			// The cap is never below the current quantity: with stock 3 and 5 in the cart the cap
			// is 5, so setNum(5) below stays within it.
			addSubView.setStocknum(Math.max(stock, number));
			addSubView.setNum(number);
			addSubView.setOnNumChangeListener(new GoodAddAndSubView.OnNumChangeListener() {
				@Override
				public void onNumChange(View view, int addOrSubtract, int num) {
					if (listener != null) {
						listener.updateRemoteNumberByid(shopcart, addOrSubtract);
					}
				}
			});
		} else {
			addSubView.setVisibility(View.GONE);
			tvNumber.setVisibility(View.VISIBLE);
		}

		cbGood.setChecked(shopcart.isChecked());
		cbGood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) v).isChecked();
				shopcart.setChecked(isChecked);
				// The seller is checked only when every child is. For example, with 3 goods and 2
				// checked, checking the third checks the seller, and unchecking any one unchecks
				// it.
				boolean allChecked = true;
				for (ShopCart child : seller.getChildlistview()) {
					if (!child.isChecked()) {
						allChecked = false;
					}
				}
				seller.setChecked(allChecked);
				if (listener != null) {
					// GroupNotify reports a child change and ChildNotify a seller change, as the
					// interface notes describe.
					listener.GroupNotify(isChecked, shopcart);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * 购物车页面实现：勾选变化与数量修改
	 */
	public interface onCheckedChanged {
		/** 子项勾选变化后，页面重算商家、全选与总价 */
		void GroupNotify(boolean isChecked, ShopCart shopcart);

		/** 商家勾选变化后，页面同步该商家的商品与全选 */
		void ChildNotify(boolean isChecked, Seller seller);

		/** 数量加减，type 为 GoodAddAndSubView.TYPE_ADD / TYPE_SUBTRACT */
		void updateRemoteNumberByid(ShopCart shopcart, int type);
	}
}
