/*
 * Lists messages with title, time, text and an unread dot, and passes the "see details" tap to the
 * hosting MessageActivity. The adapter has to be created with that activity as its context,
 * because the click handler casts the context to it.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.yh.R;
import com.bradavia.yh.activity.MessageActivity;
import com.bradavia.yh.entity.Message;

import java.util.List;

/**
 * 消息列表：标题、时间、内容，未读消息显示红点；"查看详情"交给MessageActivity.seeDetail
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<Message> messages;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<Message> messages) {
		this.context = context;
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Message message = messages.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.xlv_message, null);
			holder.tv_messageTitle = (TextView) convertView.findViewById(R.id.tv_messageTitle);
			holder.tv_messageTime = (TextView) convertView.findViewById(R.id.tv_messageTime);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.unread_view = convertView.findViewById(R.id.unread_view);
			holder.rl_seeDetail = (RelativeLayout) convertView.findViewById(R.id.rl_seeDetail);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tv_messageTitle.setText(message.getTitle());
		holder.tv_messageTime.setText(message.getCreateDate());
		holder.tv_text.setText(message.getContent());
		// 状态1为未读
		holder.unread_view.setVisibility("1".equals(message.getState()) ? View.VISIBLE : View.GONE);
		// The listener is replaced on each bind so it always sends the notice type and data of the
		// message now shown in the row.
		holder.rl_seeDetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MessageActivity) context).seeDetail(message.getNoticeType(), message.getData());
			}
		});
		return convertView;
	}

	class Holder {
		TextView tv_messageTitle, tv_messageTime, tv_text;
		View unread_view;
		RelativeLayout rl_seeDetail;
	}
}
