/*
 * Binds a list of Express records to item_express rows, reusing each row's TextViews through an
 * InitView holder stored as the view tag. getView fills the time and route, then sets two labels:
 * one from the status code and one from the time limit. Colors are reset on every bind so a
 * recycled row keeps none from an earlier item.
 */
package activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import entity.Express;

import java.util.List;

import project.foxconndriver.com.cn.R;

import tool.Date_U;

public class ExpressAdapter extends BaseAdapter {
	private Context context;
	private List<Express> list;
	private LayoutInflater inflater;

	public ExpressAdapter(Context context, List<Express> list) {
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
		InitView holder = null;
		if (convertView == null) {
			holder = new InitView();
			convertView = inflater.inflate(R.layout.item_express, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.time);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.departure = (TextView) convertView
					.findViewById(R.id.departure);
			holder.destination = (TextView) convertView
					.findViewById(R.id.destination);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			// The holder is kept as the tag so a recycled convertView skips the lookups. The else
			// branch depends on every row built here carrying it.
			convertView.setTag(holder);
		} else {
			holder = (InitView) convertView.getTag();
		}
		Express express = list.get(position);
		holder.time.setText(Date_U.timet(express.getOrder_time()));
		int status = express.getStatus();
		String msg = "";
		// Both colors go back to light_black first because the branches below only ever turn them
		// gray.
		holder.status.setTextColor(context.getResources().getColor(R.color.light_black));
		holder.day.setTextColor(context.getResources().getColor(R.color.light_black));
		// Only statuses 2 and 9 produce text; 3 and any other code leave the status empty. Status
		// 9 also grays the status label.
		switch (status) {
		case 2:
			msg = context.getString(R.string.receiving);
			break;
		case 3:
			msg = "";
			break;
		case 9:
			holder.status.setTextColor(context.getResources().getColor(
					R.color.light_gray));
			msg = context.getString(R.string.unpaid);
			break;
		default:
			break;
		}
		holder.status.setText(msg);
		holder.departure.setText(express.getDeparture());
		holder.destination.setText(express.getDestination());
		// A time_limit of 1 shows "Today". Any other value, such as 0 or 2, shows "Tomorrow" and
		// grays both labels, overriding the color chosen above.
		if (express.getTime_limit() == 1) {
			msg = "Today";
		} else {
			msg = "Tomorrow";
			holder.status.setTextColor(context.getResources().getColor(
					R.color.light_gray));
			holder.day.setTextColor(context.getResources().getColor(
					R.color.light_gray));
		}
		holder.day.setText(msg);
		return convertView;
	}

	class InitView {
		private TextView time;
		private TextView status;
		private TextView departure;
		private TextView destination;
		private TextView day;
	}
}
