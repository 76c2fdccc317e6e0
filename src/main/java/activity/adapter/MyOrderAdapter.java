/*
 * Binds OrderEntity records to item_myorder rows showing date, route and a status label, in one of
 * two modes set through modeChange. In mode 1 the selection image is hidden and tapping a row
 * opens OrderDetailsAct with the order id under "id". In mode 2 the image reflects each entity's
 * select flag, and a tap flips that flag, redraws the list and calls the SelectChangeListener. The
 * flag is stored on the entities, so a list passed to dataChange brings its own selection state.
 */
package activity.adapter;

import activity.usercenter.OrderDetailsAct;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import entity.OrderEntity;

import java.util.ArrayList;
import java.util.List;

import project.foxconndriver.com.cn.R;

import tool.PictureTool;

public class MyOrderAdapter extends BaseAdapter {
	/**
	 * Used for resources, strings and colors, and to start the details screen from a row tap.
	 */
	private Activity mContext;
	private LayoutInflater inflater;
	private List<OrderEntity> list;
	private SelectChangeListener sChangeListener;
	/**
	 * Decoded once in the constructor and shared by all rows. selectBitmap marks an unselected
	 * entity and selectTrueBitmap a selected one.
	 */
	private Bitmap selectBitmap, selectTrueBitmap;
	/**
	 * 1 is browsing and 2 is selecting. Any other value shows the selection image, but taps then
	 * do nothing.
	 */
	private int editMode = 1;

	public MyOrderAdapter(Activity context, List<OrderEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
		selectBitmap = PictureTool.readBitMap(context,
				R.drawable.amap_navi_lbs_road_switch_main);
		selectTrueBitmap = PictureTool.readBitMap(context,
				R.drawable.amap_navi_lbs_road_switch_sub);

	}

	/**
	 * Stores the given list as is, with no copy, then redraws.
	 */
	public void dataChange(ArrayList<OrderEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void modeChange(int mode) {
		editMode = mode;
		notifyDataSetChanged();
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
			convertView = inflater.inflate(
					project.foxconndriver.com.cn.R.layout.item_myorder, null);
			holder.date = (TextView) convertView
					.findViewById(project.foxconndriver.com.cn.R.id.date);
			holder.status = (TextView) convertView
					.findViewById(project.foxconndriver.com.cn.R.id.status);
			holder.address = (TextView) convertView
					.findViewById(project.foxconndriver.com.cn.R.id.departure);
			holder.des = (TextView) convertView
					.findViewById(project.foxconndriver.com.cn.R.id.destination);
			holder.detailLayout = (LinearLayout) convertView
					.findViewById(project.foxconndriver.com.cn.R.id.detail_layout);
			holder.selectImg = (ImageView) convertView
					.findViewById(project.foxconndriver.com.cn.R.id.select_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderEntity entity = list.get(position);

		holder.date.setText(entity.getDeparture_time());
		holder.address.setText(entity.getDeparture());
		holder.des.setText(entity.getDestination());

		int status = entity.getStatus();
		// Reset to light_black before setOrderStatus because only status 10 sets a color (yellow).
		// Without the reset, a recycled row would stay yellow for other statuses.
		holder.status.setTextColor(mContext.getResources().getColor(
				project.foxconndriver.com.cn.R.color.light_black));
		setOrderStatus(holder.status, status);
		if (editMode == 1) {
			holder.selectImg.setVisibility(View.GONE);

		} else {
			holder.selectImg.setVisibility(View.VISIBLE);
			boolean isSelect = entity.isSelect();
			if (isSelect) {
				holder.selectImg.setImageBitmap(selectTrueBitmap);
			} else {
				holder.selectImg.setImageBitmap(selectBitmap);
			}
			// This runs on every bind in any mode other than 1. setSelectChangeListener must be
			// called before modeChange leaves mode 1, or sChangeListener is null here.
			sChangeListener.onChange();
		}
		// Each bind replaces the listener so a recycled row acts on its current entity. editMode
		// is read at tap time, not at bind time.
		holder.detailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editMode == 1) {
					Intent intent = new Intent();
					intent.setClass(mContext, OrderDetailsAct.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", entity.getOrder_id());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else if (editMode == 2) {

					if (entity.isSelect()) {

						entity.setSelect(false);

					} else {
						entity.setSelect(true);
					}
					notifyDataSetChanged();

					sChangeListener.onChange();
				}
			}
		});

		return convertView;
	}

	public void setSelectChangeListener(SelectChangeListener listener) {
		sChangeListener = listener;
	}

	public interface SelectChangeListener {

		public void onChange();
	}

	/**
	 * Maps status codes 0 to 11 to labels; 5 and 9 share the paid text. Any other code sets no
	 * text, leaving whatever the view last showed.
	 */
	private void setOrderStatus(TextView textView, int status) {
		switch (status) {

		case 0:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.cancelled));
			break;
		case 1:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.pend_orders));
			break;

		case 2:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.hascome));
			break;
		case 3:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.pick_up));
			break;
		case 4:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.already_arrived));
			break;
		case 5:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.paid));
			break;
		case 6:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.ended));
			break;
		case 7:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.already_evaluate));
			break;
		case 8:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.breakapromise));
			break;
		case 9:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.paid));
			break;
		case 10:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.book));
			textView.setTextColor(mContext.getResources().getColor(
					project.foxconndriver.com.cn.R.color.yellow));
			break;
		case 11:
			textView.setText(mContext.getResources().getString(
					project.foxconndriver.com.cn.R.string.offline_payment));
			break;
		}
	}

	private class ViewHolder {
		TextView date;
		TextView status;
		TextView address;
		TextView des;
		LinearLayout detailLayout;
		ImageView selectImg;
	}

}
