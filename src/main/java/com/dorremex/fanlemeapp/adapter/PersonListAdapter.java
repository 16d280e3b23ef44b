/*
 * Shows a list of members with avatar and name, grouped under headers taken from each member's
 * reserved2 string. For a row, getView asks getSectionForPosition for the first character of
 * reserved2, then asks getPositionForSection for the first row whose uppercased first character
 * matches it. Only that first row shows the header and divider. Members with the same leading
 * character must therefore sit next to each other to get one header per group. updateList swaps in
 * a new list and redraws.
 */
package com.dorremex.fanlemeapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.model.MemberInfo;

import java.util.List;

public class PersonListAdapter extends BaseAdapter implements SectionIndexer {

	private Activity activity;
	/**
	 * Must not be null, because getCount and the section lookups call it directly; every entry's
	 * reserved2 also needs at least one character.
	 */
	private List<MemberInfo> contacts;
	private LayoutInflater inflater;

	public PersonListAdapter(Activity activity, List<MemberInfo> contacts) {
		this.activity = activity;
		this.contacts = contacts;
	}

	/**
	 * Keeps the given list by reference rather than copying it, then notifies the view so it
	 * re-reads getCount and rebinds the visible rows.
	 */
	public void updateList(List<MemberInfo> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top, so the first match wins; for example, with reserved2 values "☆",
		// "A", "A", section 'A' returns 1. The result is -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			if (contacts.get(i).reserved2.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw first character as an int, without uppercasing it.
		return contacts.get(position).reserved2.charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PersonViewHolder holder = null;
		if (convertView == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.items_person_list, null);
			holder = new PersonViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.divider = (TextView) convertView.findViewById(R.id.line);
			holder.content = (LinearLayout)convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (PersonViewHolder) convertView.getTag();
		}

		final MemberInfo person = contacts.get(position);
		// A null entry returns the view without binding, so its header and texts stay as they were
		// last set.
		if (person == null) {
			return convertView;
		}

		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.catalog.setVisibility(View.VISIBLE);
			// The ☆ group gets a fixed suffix appended to its header text.
			if ("☆".equals(person.reserved2)) {
				holder.catalog.setText(person.reserved2+ "(管理员)");
			} else {
				holder.catalog.setText(person.reserved2);
			}
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.catalog.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
		holder.name.setText(person.name);
		ImageLoader.getInstance().display(holder.avatar, person.headUrl);
		return convertView;
	}

	class PersonViewHolder {
		ImageView avatar;
		TextView name;
		TextView catalog;
		TextView divider;
		LinearLayout content;
	}

	
}
