/*
 * Shows four grids of placeholder video entries and opens a detail screen when an entry in the
 * first grid is tapped. onCreateView inflates the layout, initViews binds the grids and fills
 * them, and setItemListeners then wires the click handler. initViews must come first because the
 * listener setup uses a grid field it assigns. All four grids share one SimpleAdapter, so they
 * show the same four items.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.teltaren.xxt.ui.teachresource.TeachResourceDetailActivity;
import cn.teltaren.xxt.view.MultiGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachResourceFragment extends Fragment implements AdapterView.OnItemClickListener {

	private MultiGridView hgVideoGrid;
	private MultiGridView xdfVideoGrid;
	private MultiGridView jyVideoGrid;
	private MultiGridView resourceVideoGrid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_teach_resource, null);
		// initViews must run before setItemListeners, because setItemListeners calls a method on
		// hgVideoGrid, which stays null until initViews assigns it.
		initViews(view);
		setItemListeners();
		return view;
	}

	private void setItemListeners() {
		// Only hgVideoGrid gets this fragment as its click listener, so onItemClick is reached
		// from that grid alone.
		hgVideoGrid.setOnItemClickListener(this);
		
	}

	private void initViews(View view) {
		hgVideoGrid = (MultiGridView) view.findViewById(R.id.gv_hg_video);
		xdfVideoGrid = (MultiGridView) view.findViewById(R.id.gv_xdf_video);
		jyVideoGrid = (MultiGridView) view.findViewById(R.id.gv_jy_video);
		resourceVideoGrid = (MultiGridView) view.findViewById(R.id.gv_resource_video);
		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		// Builds four entries labelled "NO.0" to "NO.3", all with the same drawable; the keys must
		// match the from array below.
		for (int i = 0; i < 4; i++) {
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.person_face_img);
			map.put("ItemText", "NO."+String.valueOf(i));
			data_list.add(map);
		}

		// from[i] binds to to[i]: the "ItemImage" value goes into the image view and the
		// "ItemText" value into the text view of each teach_resource_item cell.
		String[] from = { "ItemImage", "ItemText" };
		int[] to = { R.id.iv_vedio_img,
				R.id.tv_vedio_name };
		SimpleAdapter sim_adapter = new SimpleAdapter(getActivity(), data_list,
				R.layout.teach_resource_item, from, to);
		// The four grids share one adapter and one list, so a change to data_list would show in
		// all of them.
		hgVideoGrid.setAdapter(sim_adapter);
		xdfVideoGrid.setAdapter(sim_adapter);
		jyVideoGrid.setAdapter(sim_adapter);
		resourceVideoGrid.setAdapter(sim_adapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The returned item is one of the maps built in initViews; "ItemText" holds a String, so
		// tapping position 2 toasts "NO.2" before the detail activity opens.
		HashMap<String, String> map = (HashMap<String, String>) parent
		.getItemAtPosition(position);// 获取选中项的值
	    Toast.makeText(getActivity(), map.get("ItemText"), Toast.LENGTH_SHORT).show();

	    Intent intent = new Intent(getActivity(), TeachResourceDetailActivity.class);
		startActivity(intent);

	}

}
