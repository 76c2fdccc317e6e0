package activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Binds a list to one item layout through fillItemData. The list is held, not copied, so changes
 * to it show after notifyDataSetChanged. Each row is inflated afresh, so every bind starts from
 * the layout's defaults (callers set some views only for some values).
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private int mItemLayoutId;
	private List<T> mData;

	public CommonAdapter(Context context, int itemLayoutId, List<T> data) {
		this.mContext = context;
		this.mItemLayoutId = itemLayoutId;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
		CommonViewHolder viewHolder = new CommonViewHolder(view);
		fillItemData(viewHolder, position, getItem(position));
		return viewHolder.getContentView();
	}

	protected abstract void fillItemData(CommonViewHolder viewHolder, int position, T item);
}
