/*
 * Wraps one inflated row so a CommonAdapter's fillItemData can set the text and text color of its
 * text views by id.
 */
package activity.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * The row view of a CommonAdapter, with helpers for its text views.
 */
public class CommonViewHolder {
	private View mContentView;

	public CommonViewHolder(View contentView) {
		this.mContentView = contentView;
	}

	public View getContentView() {
		return mContentView;
	}

	/**
	 * Searches the row on every call, with no caching; an id that is not a TextView throws
	 * ClassCastException.
	 */
	public TextView getTextView(int viewId) {
		return (TextView) mContentView.findViewById(viewId);
	}

	public void setTextForTextView(int viewId, CharSequence text) {
		getTextView(viewId).setText(text);
	}

	public void setTextColorForTextView(int viewId, int color) {
		getTextView(viewId).setTextColor(color);
	}
}
