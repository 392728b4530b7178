/*
 * Feeds Language rows to a list or spinner: each row shows the language's name and icon, inflated
 * from one layout and reused through a ViewHolder kept in the view's tag.
 */
package com.raltevo.all.language.free.alllanguages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltevo.all.language.free.R;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {
	List<Language> languages;
	Context context;
	
	public LanguageAdapter(Context context, List<Language> list) {
		this.context = context;
		this.languages = list;
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first element equal to this item; Language keeps Object equality, so
		// for a list of distinct objects the id is the position itself.
		return languages.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewHolder holder;
		
		// A recycled row already carries its ViewHolder in the tag, so findViewById runs only when
		// a new row is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_trltr,
					null);
			holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.title);
			holder.icon = convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Language language = (Language) getItem(position);
		holder.title.setText(language.getName());
		holder.icon.setImageResource(language.getIconRes());
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView title;
		ImageView icon;
	}
}
