package activity.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

import project.foxconndriver.com.cn.R;

/**
 * Lists messages: each map holds "date" (the send time, formatted) and "content" (the message's
 * HTML as text).
 */
public class MessageAdapter extends CommonAdapter<Map<String, Object>> {

	public MessageAdapter(Context context, List<Map<String, Object>> list) {
		super(context, R.layout.item_message, list);
	}

	@Override
	protected void fillItemData(CommonViewHolder viewHolder, int position, Map<String, Object> item) {
		viewHolder.setTextForTextView(R.id.item_message_date, item.get("date") + "");
		viewHolder.setTextForTextView(R.id.item_message_content, item.get("content") + "");
	}
}
