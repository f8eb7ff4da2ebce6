/*
 * Turns an in-memory list of TalkItem messages into TalkView rows. Callers can change a message's
 * state or sequence id in place, and the list is refreshed after each change. Items are found by a
 * case-insensitive match on seq, and only the first match is changed.
 */
package im.moumou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.moumou.model.TalkItem;
import im.moumou.view.TalkView;

import java.util.List;

public class TalkAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TalkItem> list;
	private Context mContext;
	private View mContentView;
	
	public TalkAdapter(View v, Context context, LayoutInflater inflater, List<TalkItem> list){
		this.inflater = inflater;
		this.list = list;
		mContext = context;
		mContentView = v;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TalkItem item = (TalkItem)getItem(position);
		TalkView talkView = null;
		if(convertView == null){
			talkView = new TalkView(mContext, mContentView);
		}
		else{
			talkView =(TalkView)convertView;
			// A recycled view whose mReading flag is set is not reused. A fresh TalkView is built
			// instead, so that view is left untouched.
			if(talkView.mReading) talkView = new TalkView(mContext, mContentView);
		}
		talkView.init(item);
		return talkView;
	}
	
	public void onStateChanged(String seq, int state){
		for(int i = 0; i < list.size(); i++){
			TalkItem item = list.get(i);
			if(item.seq.equalsIgnoreCase(seq)){
				item.messageState = state;
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void onSeqChanged(String seqOld, String seqNew){
		for(int i = 0; i < list.size(); i++){
			TalkItem item = list.get(i);
			if(item.seq.equalsIgnoreCase(seqOld)){
				item.seq = seqNew;
				notifyDataSetChanged();
				break;
			}
		}		
	}	
}
