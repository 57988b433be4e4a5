/*
 * List adapter that shows subscription products as rows of title and price. It reads each
 * PS_ProductItem from an Object array and prefixes every price with one shared currency symbol.
 */
package com.sollario.android.reader.framework.activities.tabs.subs.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.billing.PS_ProductItem;

public class SubsciptionProductsListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Every element must be a PS_ProductItem, because getItem and getView cast on each access.
	 */
	private Object[] subscriptionProducts;
	private String currencySymbol;

	public SubsciptionProductsListAdapter(Context context, Object[] subscriptionProducts, String currencySymbol) {
		this.context = context;
		this.subscriptionProducts = subscriptionProducts;
		this.currencySymbol = currencySymbol;
	}

	public int getCount() {
		return subscriptionProducts.length;
	}

	public PS_ProductItem getItem(int position) {
		return (PS_ProductItem)subscriptionProducts[position];
	}

	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is reused as is; only its title and price text are reset below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ps_subscriptionproduct_lv_item, parent, false);
		}
		
		TextView tvTitle = (TextView) convertView.findViewById(R.id.ps_subscriptionproduct_title);
		tvTitle.setText(((PS_ProductItem)subscriptionProducts[position]).title);
		
		TextView tvPrice = (TextView) convertView.findViewById(R.id.ps_subscriptionproduct_price);
		// The symbol may be HTML-escaped and is decoded first, so "&pound;" plus "4.99" shows as
		// "£4.99".
		tvPrice.setText(Html.fromHtml(currencySymbol) + ((PS_ProductItem)subscriptionProducts[position]).price);
		
		return convertView;
	}
}
