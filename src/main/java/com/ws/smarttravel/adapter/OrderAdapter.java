/*
 * Shows orders as list rows: count, order id, time, type, payment method, receiver, total charge
 * and place of use. Unlike the other adapters here, it extends BaseAdapter directly. It keeps its
 * own inflater and the list passed to the constructor, holding that same list reference.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Order> list;
	
	public OrderAdapter(Context context, List<Order> data) {
		inflater = LayoutInflater.from(context);
		this.list = data;
	}
	
	@Override
	public int getCount() {
		// The row count is the list's current size, so changes to the passed-in list show once the
		// adapter is notified.
		return list.size();
	}

	@Override
	public Order getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, order_item is inflated and its text views are cached in a tagged
		// ViewHolder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_item, null);
			holder = new ViewHolder();
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.orderId = (TextView) convertView.findViewById(R.id.tv_order_id);
			holder.orderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
			holder.orderType = (TextView) convertView.findViewById(R.id.tv_order_type);
			holder.payWay = (TextView) convertView.findViewById(R.id.tv_pay_way);
			holder.reciver = (TextView) convertView.findViewById(R.id.tv_reciver);
			holder.totalCharge = (TextView) convertView.findViewById(R.id.tv_total_charge);
			holder.usePosition = (TextView) convertView.findViewById(R.id.tv_use_location);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Order item = getItem(position);
		// + "" turns the count and the charge into text, so setText gets a CharSequence; a bare
		// int would select TextView's string-resource-id overload.
		holder.count.setText(item.getCount() + "");
		holder.orderId.setText(item.getOrderId());
		holder.orderTime.setText(item.getOrderTime());
		holder.orderType.setText(item.getOrderType());
		holder.payWay.setText(item.getPayWay());
		holder.reciver.setText(item.getReciver());
		holder.totalCharge.setText(item.getTotalCharge()+"");
		holder.usePosition.setText(item.getUseLocation());
		
		return convertView;
	}

	private class ViewHolder {
		TextView count;
		TextView orderId;
		TextView orderTime;
		TextView orderType;
		TextView payWay;
		TextView reciver;
		TextView totalCharge;
		TextView usePosition;
	}
}
