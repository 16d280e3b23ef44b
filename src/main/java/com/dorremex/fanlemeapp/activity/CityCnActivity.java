/*
 * Shows a three-column province, city and district picker fed from a local SQLite table named
 * city. Provinces have a null parentid, and each child row's parentid holds its parent's uuid.
 * Loading provinces selects the first one and loads its cities; loading cities likewise selects
 * the first city and loads its districts, so one tap on a province refreshes both lower columns.
 * Each loader opens the database through AreaDatabaseHelper, reads rows into label/value pairs of
 * areaname and uuid, and closes it again. The selected fields keep the chosen names, not the
 * uuids.
 */
package com.dorremex.fanlemeapp.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.AddressAdapter;
import com.dorremex.fanlemeapp.db.AreaDatabaseHelper;
import com.dorremex.fanlemeapp.model.LabelValue;

import java.util.ArrayList;
import java.util.List;

public class CityCnActivity extends BaseActivity {

    private ListView provinceList = null;

    private ListView cityList = null;

    private ListView districtList = null;

    private String selectedProvince = null;

    private String selectedCity = null;

    private String selectedDistrict = null;

    /**
     * Every loader reassigns this, opening a fresh connection and closing it before it returns.
     */
    private SQLiteDatabase database;

    private AreaDatabaseHelper dbHelper;

    LabelValue provinceItem;

    LabelValue cityItem;

    LabelValue districtItem;

    AddressAdapter provinceAdapter ;

    AddressAdapter cityAdapter ;

    AddressAdapter districtAdapter ;

    @Override
    protected void initView() {
        setContentView(R.layout.picpopup_query_address);

        provinceList = (ListView) findViewById(R.id.listView1);
        cityList = (ListView) findViewById(R.id.listView2);
        districtList = (ListView) findViewById(R.id.listView3);
    }

    @Override
    protected void initData() {
        loadProvinces();
    }

    /**
     * Runs once from initData. The first province's uuid goes to loadCities before the adapter is
     * set, so the city and district columns are filled on first display.
     */
    public void loadProvinces() {
        dbHelper = new AreaDatabaseHelper(this);
        dbHelper.createDatabase();// 创建
        database = dbHelper.openDatabase();// 打开

        List<LabelValue> labelValues = new ArrayList<>();
        try {
            Cursor c = database.rawQuery(
                            "select * from city where parentid  is null", null);
            // Rows are read until the cursor sits on the last one, and the last row is read after
            // the loop; with three rows, two come from the loop and the third from the lines
            // below. An empty result makes that read throw, and the empty catch leaves the list
            // empty.
            c.moveToFirst();
            while (!c.isLast()) {
                String identrycode = c.getString(c.getColumnIndex("uuid"));
                String entryname = c.getString(c.getColumnIndex("areaname"));
                provinceItem = new LabelValue();
                provinceItem.setLabel(entryname);
                provinceItem.setValue(identrycode);
                labelValues.add(provinceItem);

                c.moveToNext();
            }
            String identrycode = c.getString(c.getColumnIndex("uuid"));
            String entryname = c.getString(c.getColumnIndex("areaname"));
            LabelValue lastItem = new LabelValue();
            lastItem.setLabel(entryname);
            lastItem.setValue(identrycode);
            labelValues.add(lastItem);

        } catch (Exception e) {
        }
        dbHelper.closeDatabase();
        database.close();
        // The first row becomes the default province, and its uuid is the parentid for the city
        // query.
        String adp = labelValues.get(0).getValue();

        selectedProvince = labelValues.get(0).getLabel();

        loadCities(adp);

        provinceAdapter = new AddressAdapter(CityCnActivity.this, labelValues);

        provinceList.setAdapter(provinceAdapter);

        // 单击省份列表后，加载城区，市级列表.
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Tapping a province reloads the cities, which in turn reselects the first city
                // and reloads its districts.
                selectedProvince = ((LabelValue) adapterView.getItemAtPosition(position))
                        .getLabel();
                String adp = ((LabelValue) adapterView.getItemAtPosition(position))
                        .getValue();

                loadCities(adp);

                provinceAdapter.setSelectedPosition(position);
            }
        });

    }

    public void loadCities(String adapter) {

        dbHelper = new AreaDatabaseHelper(this);
        dbHelper.createDatabase();// 创建
        database = dbHelper.openDatabase();// 打开

        List<LabelValue> labelValues = new ArrayList<>();
        try {
            // Cities are sorted by uuid, so the default city is the one with the lowest uuid.
            String sql = "select * from city where parentid=? order by uuid asc";
            Cursor c = database.rawQuery(sql, new String[] {adapter});
            c.moveToFirst();
            while (!c.isLast()) {
                String identrycode = c.getString(c.getColumnIndex("uuid"));
                String entryname = c.getString(c.getColumnIndex("areaname"));
                LabelValue item = new LabelValue();
                item.setLabel(entryname);
                item.setValue(identrycode);

                labelValues.add(item);
                c.moveToNext();
            }
            String identrycode = c.getString(c.getColumnIndex("uuid"));
            String entryname = c.getString(c.getColumnIndex("areaname"));
            cityItem = new LabelValue();
            cityItem.setLabel(entryname);
            cityItem.setValue(identrycode);
            labelValues.add(cityItem);

        } catch (Exception e) {
        }
        dbHelper.closeDatabase();
        database.close();
        // An empty city list clears both lower selections and empties the district column, so no
        // districts from an earlier province stay on screen.
        if (!labelValues.isEmpty()) {
            String adp = labelValues.get(0).getValue();
            selectedCity = labelValues.get(0).getLabel();
            loadDistricts(adp);
        } else {
            selectedCity = null;
            selectedDistrict = null;
            districtAdapter = new AddressAdapter(CityCnActivity.this, new ArrayList<LabelValue>());
            districtList.setAdapter(districtAdapter);
        }

        // The adapter and listener are replaced on every call, so the listener always reads from
        // the current list.
        cityAdapter = new AddressAdapter(CityCnActivity.this, labelValues);

        cityList.setAdapter(cityAdapter);
        // 单击城市列表后，加载城区列表，
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Tapping a city reloads only the districts; the province column and its selection
                // stay as they are.
                selectedCity = ((LabelValue) adapterView.getItemAtPosition(position))
                        .getLabel();
                String adp = ((LabelValue) adapterView.getItemAtPosition(position))
                        .getValue();

                loadDistricts(adp);
                cityAdapter.setSelectedPosition(position);

            }
        });
    }


    /**
     * This loads the districts under the given city uuid. Unlike the other two levels, it selects
     * nothing automatically, so selectedDistrict is cleared until a row is tapped.
     */
    public void loadDistricts(String adapter) {
        selectedDistrict = null;
        dbHelper = new AreaDatabaseHelper(this);
        dbHelper.createDatabase();// 创建
        database = dbHelper.openDatabase();// 打开

        List<LabelValue> labelValues = new ArrayList<>();
        try {
            // This query has no ORDER BY, so districts appear in whatever order the query returns
            // them.
            String sql = "select * from city where parentid=?";
            Cursor c = database.rawQuery(sql, new String[] {adapter});
            c.moveToFirst();
            while (!c.isLast()) {
                String identrycode = c.getString(c.getColumnIndex("uuid"));
                String entryname = c.getString(c.getColumnIndex("areaname"));
                districtItem = new LabelValue();
                districtItem.setLabel(entryname);
                districtItem.setValue(identrycode);
                labelValues.add(districtItem);
                c.moveToNext();
            }
            String identrycode = c.getString(c.getColumnIndex("uuid"));
            String entryname = c.getString(c.getColumnIndex("areaname"));
            cityItem = new LabelValue();
            LabelValue lastItem = new LabelValue();
            lastItem.setLabel(entryname);
            lastItem.setValue(identrycode);
            labelValues.add(lastItem);

        } catch (Exception e) {
        }
        dbHelper.closeDatabase();
        database.close();

        districtAdapter = new AddressAdapter(CityCnActivity.this, labelValues);

        districtList.setAdapter(districtAdapter);
        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Only the district name is kept; its uuid is not read.
                selectedDistrict = ((LabelValue) adapterView.getItemAtPosition(position))
                        .getLabel();

                districtAdapter.setSelectedPosition(position);

            }
        });
    }
}
