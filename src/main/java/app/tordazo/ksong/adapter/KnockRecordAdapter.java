/*
 * Shows point records as rows of a formatted time above a text line, inflated from
 * ksong_knock_record_item with no click handling.
 */
package app.tordazo.ksong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.tordazo.R;
import app.tordazo.ksong.bean.PointRecord;

import tordazo.app.base.recyclerview.LoadMoreAdapter;
import tordazo.app.base.util.TimeUtil;

public class KnockRecordAdapter extends LoadMoreAdapter<PointRecord>
{
	@Override
	protected void onBindItem(RecyclerView.ViewHolder h, int position)
	{
		RecordViewHolder holder = (RecordViewHolder) h;
		PointRecord record = getItem(position);
		// Converts the seconds value to milliseconds; the 1000L literal makes the product long so
		// it cannot overflow int. The pattern prints year, month and day, then a wide run of
		// spaces, then hour and minute.
		holder.date.setText(TimeUtil.formatTime(record.recordTime*1000L,"yyyy年MM月dd日              HH:mm"));
		holder.text.setText(record.text);
	}
	
	@Override
	protected RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType)
	{
		return new RecordViewHolder(LayoutInflater.from(parent.getContext())
										.inflate(R.layout.ksong_knock_record_item, parent, false));
	}
	
	private class RecordViewHolder extends ItemHolder
	{
		TextView date;
		TextView text;
		
		public RecordViewHolder(View root)
		{
			super(root);
			date = root.findViewById(R.id.knock_record_item_date);
			text = root.findViewById(R.id.knock_record_item_text);
		}
	}
}
