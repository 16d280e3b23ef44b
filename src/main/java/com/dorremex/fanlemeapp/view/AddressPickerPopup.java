/*
 * A full-screen popup for picking a province, city and district from a local area table, where
 * each row links to its parent through parentid and top-level rows have none. The constructor
 * inflates the layout and fills the first list through loadProvinces. Choosing an item at one
 * level reloads the level below it. Loading provinces or cities preselects the first entry, so all
 * three lists fill at once. Each load opens its own database handle and closes it when done, and
 * the chosen labels are kept in fields and joined with hyphens into the preview text and, on
 * confirm, into the target TextView.
 */
package com.dorremex.fanlemeapp.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.AddressAdapter;
import com.dorremex.fanlemeapp.db.AreaDatabaseHelper;
import com.dorremex.fanlemeapp.model.LabelValue;
import com.dorremex.fanlemeapp.util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择popup
 */
public class AddressPickerPopup extends PopupWindow  implements OnClickListener {

	private TextView addressTextView;
	private TextView targetTextView;
	/**
	 * A click on dismissView, like one on the dismiss button, only closes the popup, because
	 * onClick acts on iv_determine alone.
	 */
	private View contentView, dismissView;
	private ImageView dismissButton, determineButton;
	
	private ListView provinceList = null;	
	private ListView cityList = null;
	private ListView districtList = null;
	
	/**
	 * dbHelper and database are replaced by each load method, because every load closes both
	 * before it returns.
	 */
	private AreaDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	
	AddressAdapter provinceAdapter;
	LabelValue provinceItem;
    
    AddressAdapter cityAdapter;
    LabelValue cityItem;
    
    AddressAdapter districtAdapter;
    LabelValue districtItem;
    
	/**
	 * The labels chosen at each level, joined by onClick. selectedDistrict stays null until a
	 * district is tapped.
	 */
	private String selectedProvince = null;
	private String selectedCity = null;
	private String selectedDistrict = null;
	private Activity activity;

	public AddressPickerPopup(Activity activity, TextView target) {
		super(activity);
		this.activity = activity;
		this.targetTextView = target;
		contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.picpopup_query_address, null);
		initViews();
		this.setContentView(contentView);
		this.setWidth(AppContext.getScreenWidth());
		// Full screen width, and screen height minus the status bar; for example, 1920 - 72 gives
		// 1848 px.
		this.setHeight(AppContext.getScreenHeight() - AppContext.getStatusBarHeight());
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// A background drawable is set here as black at alpha 0x40 out of 0xFF, which gives the
		// popup window a translucent backdrop.
		this.setBackgroundDrawable(new ColorDrawable(0x40000000));
	}

	private void initViews() {
		dismissButton = (ImageView)contentView.findViewById(R.id.iv_dismiss);
		dismissButton.setOnClickListener(this);
		determineButton = (ImageView)contentView.findViewById(R.id.iv_determine);
		determineButton.setOnClickListener(this);
		dismissView = contentView.findViewById(R.id.dismiss);
		dismissView.setOnClickListener(this);
		addressTextView = (TextView)contentView.findViewById(R.id.tv_address_show);
		provinceList = (ListView) contentView.findViewById(R.id.listView1);		
		cityList = (ListView) contentView.findViewById(R.id.listView2);
		districtList = (ListView) contentView.findViewById(R.id.listView3);
		dbHelper = new AreaDatabaseHelper(activity);
		dbHelper.createDatabase();
		// This handle serves loadProvinces only, which closes it; loadCities and loadDistricts
		// open their own.
		database = dbHelper.getDatabase();
		// Fills all three lists, because loading provinces cascades into cities and then
		// districts.
		loadProvinces();
	}
	

	public void loadProvinces() {		
	    final List<LabelValue> lstItems = new ArrayList<LabelValue>();
		
	    try {
	    	// Top-level rows are those with a null parentid. There is no ORDER BY, so the order is
	    	// whatever the query returns.
	    	String sql = "select * from city where parentid  is null";
	    	Cursor cursor = database.rawQuery(sql, null);
	    	cursor.moveToFirst();
	    	
	    	// The loop reads every row except the last, and the code below reads the last one.
	    	// With rows A, B and C, the loop adds A and B and C is added afterwards; a single row
	    	// skips the loop.
	    	while (!cursor.isLast()) {
				String id = cursor.getString(cursor.getColumnIndex("uuid"));
	    		String name = cursor.getString(cursor.getColumnIndex("areaname"));
	    		provinceItem = new LabelValue();
	    		provinceItem.setLabel(name);
	    		provinceItem.setValue(id);
	    		lstItems.add(provinceItem);
	    		cursor.moveToNext();
	    	}
	    	
	    	// 添加最后一项
	    	String id = cursor.getString(cursor.getColumnIndex("uuid"));
    		String name = cursor.getString(cursor.getColumnIndex("areaname"));
    		LabelValue item = new LabelValue();
    		item.setLabel(name);
    		item.setValue(id);
    		lstItems.add(item);
	    	
		} catch (Exception e) {
			// 查询失败时保留已读取的条目
		}
	
		// 关闭数据库
		dbHelper.closeDatabase();
		// Both are closed before loadCities runs, which opens a fresh helper.
		database.close();
		
		// Preselects the first province and loads its cities, so the lower lists are filled before
		// any tap. This needs at least one province, since get(0) throws on an empty list.
		final String provinceid = lstItems.get(0).getValue();
		selectedProvince = lstItems.get(0).getLabel();
		loadCities(provinceid);
	    
	    provinceAdapter = new AddressAdapter(activity,lstItems);
		provinceList.setAdapter(provinceAdapter); 
		// A tap stores the province label, reloads cities (and through them districts) by the
		// row's uuid, and highlights the row.
		provinceList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedProvince = ((LabelValue)parent.getItemAtPosition(position)).getLabel();	
				String uuid = ((LabelValue)parent.getItemAtPosition(position)).getValue();
				loadCities(uuid);
				provinceAdapter.setSelectedPosition(position);
			}
		});	 
	}
	
	/**
	 * Loads the children of the given province, ordered by uuid. The first city is preselected and
	 * its districts are loaded at once. A province with no cities leaves the list empty, and
	 * nothing is preselected.
	 */
	public void loadCities(String provinceid) {
		// A new helper is needed because the previous load closed the shared one.
		dbHelper = new AreaDatabaseHelper(activity);
		dbHelper.createDatabase();
		database = dbHelper.getDatabase();
		
		final List<LabelValue> lstItems = new ArrayList<LabelValue>();
		try {
	    	String sql = "select * from city where parentid=? order by uuid asc";
	    	Cursor cursor = database.rawQuery(sql, new String[] { provinceid });
	    	cursor.moveToFirst();
	    	
	    	// Uses the same reading pattern as loadProvinces: the loop runs to the second-to-last
	    	// row, and the last row is read after it.
	    	while (!cursor.isLast()) {
				String id = cursor.getString(cursor.getColumnIndex("uuid"));
	    		String name = cursor.getString(cursor.getColumnIndex("areaname"));
	    		
	    		LabelValue item = new LabelValue();
	    		item.setLabel(name);
	    		item.setValue(id);				
				lstItems.add(item);	
	    		cursor.moveToNext();
	    		
	    	}
	    	
	    	// 添加最后一项
			String last = cursor.getString(cursor.getColumnIndex("uuid"));
			String name = cursor.getString(cursor.getColumnIndex("areaname"));
    		
    		cityItem = new LabelValue();
    		cityItem.setLabel(name);
    		cityItem.setValue(last);
			lstItems.add(cityItem);	
			
		} catch (Exception e) {
			// 查询失败时保留已读取的条目
		}
		
		dbHelper.closeDatabase();
		database.close();
		
		// When the list is empty, selectedCity and the district list keep their earlier values,
		// because loadDistricts is not called.
		if (!lstItems.isEmpty()) {
			final String cityid = lstItems.get(0).getValue();
			selectedCity = lstItems.get(0).getLabel();
			loadDistricts(cityid);
		}
		
		cityAdapter = new AddressAdapter(activity,lstItems);
		cityList.setAdapter(cityAdapter);
		// Tapping a city stores its label and reloads districts by its uuid; selectedDistrict is
		// cleared by that reload.
		cityList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				selectedCity = ((LabelValue)parent.getItemAtPosition(position)).getLabel();	
				String uuid = ((LabelValue)parent.getItemAtPosition(position)).getValue();
				loadDistricts(uuid);
				
				cityAdapter.setSelectedPosition(position);
			}
		});
	}
	
	/**
	 * Loads the districts of a city. Unlike the levels above, nothing is preselected, so
	 * selectedDistrict is cleared until the user taps an item.
	 */
	public void loadDistricts(String cityid) {		
		selectedDistrict = null;
		dbHelper = new AreaDatabaseHelper(activity);
		dbHelper.createDatabase();
		database = dbHelper.getDatabase();
		
		final List<LabelValue> lstItems = new ArrayList<LabelValue>();
		try {
	    	// Unlike the city query, this has no ORDER BY.
	    	String sql = "select * from city where parentid=?";
	    	Cursor cursor = database.rawQuery(sql, new String[] { cityid });
	    	cursor.moveToFirst();
	    	
	    	while (!cursor.isLast()) {
				String id = cursor.getString(cursor.getColumnIndex("uuid"));
	    		String name = cursor.getString(cursor.getColumnIndex("areaname"));
	    		
	    		districtItem = new LabelValue();
	    		districtItem.setLabel(name);
	    		districtItem.setValue(id);
	    		lstItems.add(districtItem);
	    		cursor.moveToNext();
	    	}
	    	
	    	// 添加最后一项
	    	String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			String areaname = cursor.getString(cursor.getColumnIndex("areaname"));
    		
    		cityItem = new LabelValue();
    		LabelValue item2 = new LabelValue();
    		item2.setLabel(areaname);
    		item2.setValue(uuid);
			lstItems.add(item2);
			
		} catch (Exception e) {
			// 查询失败时保留已读取的条目
		}
		dbHelper.closeDatabase();
		database.close();
		
		districtAdapter = new AddressAdapter(activity, lstItems);
		districtList.setAdapter(districtAdapter);
		
		// Only a district tap updates the preview; taps on a province or city leave the old text
		// shown.
		districtList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedDistrict = ((LabelValue)parent.getItemAtPosition(position)).getLabel();
				districtAdapter.setSelectedPosition(position);
				// 选择地址名称
				addressTextView.setText(selectedProvince+"-"+selectedCity+"-"+selectedDistrict);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every click closes the popup first; only the confirm button then writes a value.
		this.dismiss();
		switch (v.getId()) {
			case R.id.iv_determine:
				// Without a tapped district, a fixed district label takes its place, so the text
				// reads province-city-市辖区.
				if (null != selectedDistrict) {
					targetTextView.setText(selectedProvince+"-"+selectedCity+"-"+selectedDistrict);
				} else {
					targetTextView.setText(selectedProvince+"-"+selectedCity+"-市辖区");
				}
				break;
		}
	}

}
