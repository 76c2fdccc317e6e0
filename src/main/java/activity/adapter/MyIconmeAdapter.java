/*
 * Binds records held as string-keyed maps to item_myiconme rows, each showing a signed amount, a
 * status label and a date. The record_type value picks the branch: "2" shows a withdrawal whose
 * label depends on cash_confirm, and "1" shows an income whose sign and label depend on pay_type.
 * Rows are reused through a ViewHolder kept as the view tag.
 */
package activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import project.foxconndriver.com.cn.R;

public class MyIconmeAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	public MyIconmeAdapter(Context context, List<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_myiconme, null);
			holder.money = (TextView) convertView
					.findViewById(R.id.item_myiconme_money);
			holder.status = (TextView) convertView
					.findViewById(R.id.item_myiconme_status);
			holder.date = (TextView) convertView
					.findViewById(R.id.item_myiconme_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every value read here is turned into text with toString. Each map must therefore hold
		// non-null record_type and date, cash_confirm for type "2", pay_type for type "1", and
		// amount for both.
		String type = list.get(position).get("record_type").toString();
		if (type.equals("2")) { // 提现
			String cash_confirm = list.get(position).get("cash_confirm")
					.toString();
			// A withdrawal shows its amount with a leading minus in green, rgb(0, 175, 83). Only
			// cash_confirm 0, 2 and 3 have a status text.
			if (cash_confirm.equals("0")) { // 申请中
				holder.money.setTextColor(Color.rgb(0, 175, 83));
				holder.money.setText("-"
						+ list.get(position).get("amount").toString());
				holder.status.setText(context.getResources().getString(
						R.string.applica));
			} else if (cash_confirm.equals("2")) { // 已提现
				holder.money.setTextColor(Color.rgb(0, 175, 83));
				holder.money.setText("-"
						+ list.get(position).get("amount").toString());
				holder.status.setText(context.getResources().getString(
						R.string.havewithdrawal));
			} else if (cash_confirm.equals("3")) { // 已拒绝
				holder.money.setTextColor(Color.rgb(0, 175, 83));
				holder.money.setText("-"
						+ list.get(position).get("amount").toString());
				holder.status.setText(context.getResources().getString(
						R.string.refused));
			} else {
				holder.money.setTextColor(Color.rgb(0, 175, 83));
				holder.money.setText("-"
						+ list.get(position).get("amount").toString());
				holder.status.setText("");
			}
		} 
		
		// A record_type other than "1" or "2" sets neither money nor status, leaving what a
		// recycled row last showed. Only the date is set for every record.
		if(type.equals("1")){
			
			holder.money.setTextColor(context.getResources().getColor(R.color.light_black));
			// A pay_type of "4" shows the amount as stored with the subsidy label. Any other
			// pay_type adds a "+" prefix, so an amount of 50 becomes "+50".
			if(list.get(position).get("pay_type").toString().equals("4")){
				
				holder.money.setText(list.get(position).get("amount").toString());
				holder.status.setText(context.getResources().getString(R.string.subsidies));
			}else{
				
				holder.money.setText("+"+list.get(position).get("amount").toString());
				holder.status.setText(context.getResources().getString(R.string.income));
			}
			
		}

		holder.date.setText(list.get(position).get("date").toString());
		return convertView;
	}

	private class ViewHolder {
		TextView money;
		TextView status;
		TextView date;
	}
}
