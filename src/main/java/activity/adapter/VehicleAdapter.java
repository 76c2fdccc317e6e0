/*
 * Binds VehicleEntity records to item_vehicle rows showing plate number and vehicle type, with a
 * selection mode set through modeChange. In mode 1 the selection image is hidden and rows ignore
 * taps. In any other mode the image reflects each entity's select flag. In mode 2 a tap flips that
 * flag, redraws the list and calls the SelectChangeListener.
 */
package activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import entity.VehicleEntity;

import java.util.List;

import project.foxconndriver.com.cn.R;

import tool.PictureTool;

public class VehicleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<VehicleEntity> list;
	private SelectChangeListener sChangeListener;
	/**
	 * Decoded once in the constructor and shared by all rows. The first marks an unselected entity
	 * and the second a selected one.
	 */
	private Bitmap selectBitmap, selectTrueBitmap;
	/**
	 * 1 hides the selection image. 2 shows it and makes rows respond to taps. Other values show it
	 * without a tap listener.
	 */
	private int editMode = 1;

	public VehicleAdapter(Context context, List<VehicleEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		selectBitmap = PictureTool.readBitMap(context,
				R.drawable.amap_navi_lbs_road_switch_main);
		selectTrueBitmap = PictureTool.readBitMap(context,
				R.drawable.amap_navi_lbs_road_switch_sub);
	}

	/**
	 * Stores the given list as is and redraws. Selection state comes from the flags on that list's
	 * entities.
	 */
	public void dataChange(List<VehicleEntity> list) {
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
					project.foxconndriver.com.cn.R.layout.item_vehicle, null);
			holder.plate_number = (TextView) convertView
					.findViewById(project.foxconndriver.com.cn.R.id.plate_number);
			holder.vehicle_type = (TextView) convertView
					.findViewById(project.foxconndriver.com.cn.R.id.vehicle_type);
			holder.selectImg = (ImageView) convertView
					.findViewById(project.foxconndriver.com.cn.R.id.select_img);
			holder.detailLayout = (RelativeLayout) convertView
					.findViewById(project.foxconndriver.com.cn.R.id.detail_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VehicleEntity entity = list.get(position);
		holder.plate_number.setText(entity.getNumber());
		holder.vehicle_type.setText(entity.getCarTypeName());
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
			// This runs on every bind outside mode 1. A listener must be set through
			// setSelectChangeListener before modeChange leaves mode 1, or sChangeListener is null
			// here.
			sChangeListener.onChange();
		}
		// A click listener is attached only in mode 2, and taken off in mode 1. Each bind captures
		// this position's entity.
		if (editMode == 2) {
			holder.detailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (entity.isSelect()) {

						entity.setSelect(false);

					} else {
						entity.setSelect(true);
					}

					// The redraw rebinds the row so it picks up the new image. The listener is
					// told afterwards, so it reads the updated flags.
					notifyDataSetChanged();

					sChangeListener.onChange();
				}
			});
		} else {
			holder.detailLayout.setOnClickListener(null);
		}
		return convertView;
	}

	public void setSelectChangeListener(SelectChangeListener listener) {
		sChangeListener = listener;
	}

	private class ViewHolder {
		TextView plate_number;
		TextView vehicle_type;
		ImageView selectImg;
		RelativeLayout detailLayout;
	}

	public interface SelectChangeListener {
		public void onChange();
	}

}
