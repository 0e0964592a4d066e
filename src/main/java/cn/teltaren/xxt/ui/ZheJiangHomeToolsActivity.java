/*
 * Lets the user pick which tool entries to keep, and saves that choice per user. onCreate reads
 * the saved selection as two comma-separated id lists from shared preferences. It then resolves
 * one pair of name arrays into drawable and string resource ids, choosing the pair from the role.
 * initViews hands all four lists to the adapter. Item clicks toggle entries in the selected lists.
 * The OK button sorts those lists, joins them back into text, commits them and finishes. The back
 * button finishes without saving.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.ZheJiangHomeToolsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ZheJiangHomeToolsActivity extends XXTBaseActivity implements OnClickListener{
	private Context context;
	private TextView backButton,okButton;
	
	/**
	 * Package names of the chosen resource arrays, needed so that getIdentifier can look up
	 * drawables and strings by name.
	 */
	private String toolsMenuPackage,toolsStringsPackage;
	
	private PullToRefreshListView refreshListView;
	private ListView listView;
	ZheJiangHomeToolsAdapter adapter;
	
	private SharedPreferences prefs;
	private Editor prefsEditor;
	
	/**
	 * Ids the user has ticked. The same list objects are given to the adapter, changed by item
	 * clicks, and written back to preferences on OK.
	 */
	ArrayList<Integer> selectedImageIds,selectedStringIds;
	private ArrayList<Integer> drawableIds;
	private ArrayList<Integer> stringIds;
	
	/**
	 * Rebuilt from scratch each time OK is pressed, so text from an earlier press never carries
	 * over.
	 */
	StringBuffer imageIdsText = new StringBuffer();
    StringBuffer stringIdsText = new StringBuffer();
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_zhejiang_tools_activity);
		role = BaseApplication.getRole();
		// The preferences file name joins the user id with a fixed suffix, so each user keeps a
		// separate selection.
		prefs = getSharedPreferences(String.valueOf(role.getUserId()) + "_" + "checkassiant", Context.MODE_PRIVATE);
		drawableIds = new ArrayList<Integer>(24);
		stringIds = new ArrayList<Integer>(24);
		selectedImageIds = new ArrayList<Integer>(24);
		selectedStringIds = new ArrayList<Integer>(24);
		
		String selectedImageIdsText = prefs.getString("images", "");
		String selectedStringIdsText = prefs.getString("strings", "");
		prefsEditor = prefs.edit();
		// An empty stored value splits into a single empty element, which the empty check below
		// skips, so nothing saved gives an empty selection. An entry that is not an integer makes
		// parseInt throw.
		String[] imageIdsStrings = selectedImageIdsText.split(",");
		String[] stringsIdsStrings = selectedStringIdsText.split(",");
		if(imageIdsStrings.length != 0){
			for (int i = 0; i < imageIdsStrings.length; i++) {
				if(imageIdsStrings[i] != null  && !imageIdsStrings[i].equals("")){
					selectedImageIds.add(Integer.parseInt(imageIdsStrings[i]));
				}
			}
			for (int i = 0; i < stringsIdsStrings.length; i++) {
				if(stringsIdsStrings[i] != null && !stringsIdsStrings[i].equals("")){
					selectedStringIds.add(Integer.parseInt(stringsIdsStrings[i]));
				}
			}
			
		}
		// A user type of 1 takes the first pair of arrays. Any other type, user id 112 or a null
		// role takes the second pair.
		if(role != null && role.getUserId() != 112){
			if(role.getUserType() == 1){
				toolsMenuPackage = getResources().getResourcePackageName(R.array.tools_menu);
				toolsStringsPackage = getResources().getResourcePackageName(R.array.tools_strings);
				addDrawableIds(getResources(), toolsMenuPackage, R.array.tools_menu);
				addStringIds(getResources(), toolsStringsPackage, R.array.tools_strings);
			}
			else{
				toolsMenuPackage = getResources().getResourcePackageName(R.array.tools_menu2);
				toolsStringsPackage = getResources().getResourcePackageName(R.array.tools_strings2);
				addDrawableIds(getResources(), toolsMenuPackage, R.array.tools_menu2);
				addStringIds(getResources(), toolsStringsPackage, R.array.tools_strings2);
			}
		}
		else{
			toolsMenuPackage = getResources().getResourcePackageName(R.array.tools_menu2);
			toolsStringsPackage = getResources().getResourcePackageName(R.array.tools_strings2);
			addDrawableIds(getResources(), toolsMenuPackage, R.array.tools_menu2);
			addStringIds(getResources(), toolsStringsPackage, R.array.tools_strings2);
		}
		
		initViews();
	}

	/**
	 * Resolves each name in the array as a drawable. getIdentifier returns 0 when no resource has
	 * that name, and such names are dropped. Drawable and string ids therefore line up by position
	 * only if every name in both arrays resolves.
	 */
	private void addDrawableIds(Resources resources,String packageName,int arrayId){
		String[] strArray = resources.getStringArray(arrayId);
		for(String s:strArray){
			int index = resources.getIdentifier(s, "drawable", packageName);
			if(index != 0){
				drawableIds.add(index);
			}
		}
	}
	
	/**
	 * Same lookup as addDrawableIds, but for string resources, filling stringIds.
	 */
	private void addStringIds(Resources resources,String packageName,int arrayId){
		String[] strArray = resources.getStringArray(arrayId);
		for(String s:strArray){
			int index = resources.getIdentifier(s, "string", packageName);
			if(index != 0){
				stringIds.add(index);
			}
		}
	}
	
	private void initViews(){
		backButton = (TextView) findViewById(R.id.home_zhejiang_tools_back_id);
		backButton.setOnClickListener(this);
		okButton = (TextView) findViewById(R.id.home_zhejiang_tools_ok_id);
		okButton.setOnClickListener(this);
		refreshListView = (PullToRefreshListView) findViewById(R.id.home_zhejiang_home_tools_listview_id);
		refreshListView.setMode(Mode.BOTH);
		listView = refreshListView.getRefreshableView();
		adapter = new ZheJiangHomeToolsAdapter(this, drawableIds, stringIds, selectedImageIds, selectedStringIds);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(view!= null){
					// The tick icon is changed directly on the tapped row, so the list is not
					// redrawn.
					ImageView isSelectedView = (ImageView) view.findViewById(R.id.home_zhejiang_tools_menu_item_isselected_layout_id);
					@SuppressWarnings("unchecked")
					HashMap<String,Object> map = (HashMap<String, Object>) adapter.getItem(position,3);
					int imageId =  (Integer) map.get("imageId");
					int strId =  (Integer) map.get("strId");
					if((Boolean) map.get("isSelected")){
						map.put("isSelected", false);
						// The cast makes the call List.remove(Object), so the id value is removed
						// rather than the element at that index.
						selectedImageIds.remove((Integer)imageId);
						selectedStringIds.remove((Integer)strId);
						isSelectedView.setImageResource(R.drawable.is_checked_no_icon);
					}
					else{
						map.put("isSelected", true);
						selectedImageIds.add(imageId);
						selectedStringIds.add(strId);
						isSelectedView.setImageResource(R.drawable.is_checked_yes_icon);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.home_zhejiang_tools_back_id){
			finish();
		}else if(id == R.id.home_zhejiang_tools_ok_id){
			imageIdsText = new StringBuffer();
		    stringIdsText = new StringBuffer();
			// Each list is sorted on its own, ascending, so a saved selection of [9, 3, 5] becomes
			// "3,5,9".
			Collections.sort(selectedImageIds,new IntegerComparator());
			Collections.sort(selectedStringIds,new IntegerComparator());
			for (int i = 0; i < selectedImageIds.size(); i++) {
				// Only the first id has no leading comma. An empty list yields "", which onCreate
				// reads back as no selection.
				if(i == 0){
					imageIdsText.append(selectedImageIds.get(i));
				}
				else{
					imageIdsText.append("," + String.valueOf(selectedImageIds.get(i)));
				}
			}
			for (int i = 0; i < selectedStringIds.size(); i++) {
				if(i == 0){
					stringIdsText.append(selectedStringIds.get(i));
				}
				else{
					stringIdsText.append("," + String.valueOf(selectedStringIds.get(i)));
				}
			}
			prefsEditor.putString("images", imageIdsText.toString());
			prefsEditor.putString("strings", stringIdsText.toString());
			// commit writes synchronously, so the values are stored before finish closes the
			// screen.
			prefsEditor.commit();
			finish();
		}
	}
	
	/**
	 * id增序排列
	 */	
	private class IntegerComparator implements Comparator{
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareIntegers((Integer)arg0, (Integer)arg1);
		}
		
		public int compareIntegers(Integer i1,Integer i2){
			// Never returns 0: equal ids compare as -1.
			return i1 > i2 ? 1 : -1;
		}
	}
}
