/*
 * Drives a searchable type picker that lives inside a container layout from the dialog rather than
 * a separate window. show and dismiss toggle the container's visibility and tell the
 * OnTypeListVisibleChange listener. The list starts with every type from AOMDataManager copied
 * into filteredTypes, which backs TypeListAdapter, and a header row shows the count; the search
 * field feeds TypeFilterWatcher. Tapping a type row passes the Type to the
 * OnTypeListItemClickListener and closes the picker.
 */
package com.obderia.pad.custom;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderia.netservice.dto.xml.Type;
import com.obderia.wecontacts.R;
import com.obderia.pad.listener.OnTypeListItemClickListener;
import com.obderia.pad.listener.OnTypeListVisibleChange;
import com.obderia.pad.util.AOMDataManager;

import java.util.ArrayList;

public class TypeListView implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private RelativeLayout container;
	EditText searchInput;
	private TextWatcher searchWatcher = new TypeFilterWatcher(this);
	private Button closeButton;
	private Button clearButton; 
	private ListView listView;
	TypeListAdapter adapter;
	TextView countLabel;
	ArrayList allTypes;
	ArrayList filteredTypes;

	private OnTypeListItemClickListener itemClickListener;
	private OnTypeListVisibleChange visibleChangeListener;
	
	Context context;
	
	public TypeListView(Context context, RelativeLayout container) {
		
		this.context = context;
		this.container = container;
		
		closeButton = (Button)this.container.findViewById(R.id.type_list_close_button);
		closeButton.setOnClickListener(this);
		
		clearButton = (Button)this.container.findViewById(R.id.type_list_clear_button);
		clearButton.setVisibility(View.GONE);
		
		searchInput = (EditText)this.container.findViewById(R.id.type_list_search_input);
		searchInput.addTextChangedListener(searchWatcher);
		
		listView = (ListView)this.container.findViewById(R.id.type_list_list);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		
		AOMDataManager dataManager = AOMDataManager.getInstance();
		allTypes = dataManager.getAOMTypeList();
		filteredTypes = new ArrayList();
		// filteredTypes is a separate list holding the same Type objects, so it can shrink without
		// changing allTypes.
		for(int i = 0 ; i < allTypes.size() ; i++) {
			filteredTypes.add((Type)allTypes.get(i));
		}

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View headerLayout = layoutInflater.inflate(R.layout.type_list_header, null);

		countLabel = (TextView)headerLayout.findViewById(R.id.type_list_count);
		// The count shown in the header is filled into the CODE_APP_AOM_004 string.
		String countStr = context.getString(R.string.CODE_APP_AOM_004, filteredTypes.size());
		countLabel.setText(countStr);
		
		// The header is added before setAdapter and takes list position 0, which onItemClick
		// skips.
		listView.addHeaderView(headerLayout);
		
		adapter = new TypeListAdapter(this, layoutInflater, R.layout.type_list_item, filteredTypes);
		listView.setAdapter(adapter);
	}
	
	public void dismiss() {
		container.setVisibility(View.INVISIBLE);
		// Clearing the search text means the next show starts with an empty search field.
		searchInput.setText(null);
		if(visibleChangeListener != null) {
			visibleChangeListener.onTypeListVisibleChange(false);
		}
	}
	
	public boolean isShowing() {
		// isShown is true only when the container and all of its ancestors are visible.
		return container.isShown();
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		
		switch (viewID) {
		case R.id.type_list_close_button:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position 0 is the header row, so taps on it are ignored and the picker stays open.
		if(position != 0) {
			// getItemAtPosition accounts for the header, so position n maps to filteredTypes entry
			// n minus 1.
			Type type = (Type)listView.getItemAtPosition(position);
			if(itemClickListener != null && type != null) {
				itemClickListener.onTypeListItemClick(type);
			}
			
			dismiss();
		}
	}
	
	public void requestFocus() {
		searchInput.requestFocus();
	}

	public void setOnTypeListItemClickListener(
			OnTypeListItemClickListener listener) {
		itemClickListener = listener;
	}
	
	public void setOnTypeListVisibleChange(OnTypeListVisibleChange listener) {
		visibleChangeListener = listener;
	}
	
	public void show() {
		container.setVisibility(View.VISIBLE);
		
		if(visibleChangeListener != null) {
			visibleChangeListener.onTypeListVisibleChange(true);
		}
	}
}
