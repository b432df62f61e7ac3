/*
 * Shows the sad bottles stored through DriftingBottleSadDao as a list and sends the user on to
 * other screens. Each row comes from a list that is loaded once, when the adapter is built in
 * onCreate. Tapping a row passes that bottle's content, date, time and id to ShowHappyAct, along
 * with the table name "sad", so the detail screen edits the right table. The add button and the
 * "新建" menu item open SadAct. "删除所有" empties the table and restarts this screen, and the back key
 * returns to DriftingBottleAct; every one of these navigations also finishes this activity.
 */
package org.lorlerio.DriftingBottle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovio.szj.embeded.AdListener;
import com.brivovio.szj.embeded.AdManager;
import com.brivovio.szj.embeded.AdView;

import java.util.List;

import org.lorlerio.dao.DriftingBottleSadDao;
import org.lorlerio.model.DriftingBottle;
import org.lorlerio.util.DebugListenerImpl;

public class SadListAct extends Activity implements AdListener,
		MenuItem.OnMenuItemClickListener {
	/**
	 * The DAO is built during field initialisation, with this activity as its argument, before
	 * onCreate runs.
	 */
	private DriftingBottleSadDao dbDao = new DriftingBottleSadDao(this);

	private ListView itemHappy;
	private Button btnAddhappy;

	// 新建、删除所有
	private MenuItem newFeeling, delAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happylist);
		initView();

		AdManager.setAdListener(this);
		AdManager.openDebugListener(new DebugListenerImpl());

		MyAdapter aa = new MyAdapter();
		itemHappy.setAdapter(aa);

		itemHappy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, // The AdapterView where
															// the click
															// happened.
					View view, // The view within the AdapterView that was
								// clicked.
					int position, // The position of the view in the adapter.
					long id // The row id of the item that was clicked.
					) {
				// The list is queried again here instead of being read from the adapter, so
				// position indexes a fresh findAll result; that result must come back in the same
				// order as the adapter's list for the tapped row to match.
				List<DriftingBottle> showNote = dbDao.findAll();
				String content = showNote.get(position).getContent();
				String date = showNote.get(position).getDate();
				String time = showNote.get(position).getTime();

				int showId = showNote.get(position).getId();
				// The five extra keys must match the ones ShowHappyAct reads in its onCreate.
				Intent intent = new Intent(SadListAct.this, ShowHappyAct.class);
				intent.putExtra("content", content);
				intent.putExtra("date", date);
				intent.putExtra("time", time);
				intent.putExtra("showId", showId);
				// This value makes ShowHappyAct delete and update through the sad DAO instead of
				// its default happy DAO.
				intent.putExtra("table", "sad");
				startActivity(intent);
				finish();
			}

		});
	}

	// 初始化
	private void initView() {
		
		itemHappy = (ListView) findViewById(R.id.item_happy);
		btnAddhappy = (Button) findViewById(R.id.btn_addhappy);
		
		// 修改背景
		RelativeLayout listbc = (RelativeLayout) findViewById(R.id.listbc);
		// The layout is the one named happylist, and its background and title images are swapped
		// for the sad versions here.
		listbc.setBackgroundResource(R.drawable.sadlistbc);
		
		TextView showlistname = (TextView) findViewById(R.id.showlistname);
		showlistname.setBackgroundResource(R.drawable.sadtm);
		
		btnAddhappy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(SadListAct.this, SadAct.class);
				startActivity(intent);
				finish();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// 监听到BACK键被按下后跳转
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, DriftingBottleAct.class);
			startActivity(intent);
			finish();
			consumed = true;
		} else
			consumed = super.onKeyDown(keyCode, event);
		return consumed;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items are kept in fields because onMenuItemClick tells them apart by identity.
		newFeeling = menu.add("新建").setIcon(android.R.drawable.ic_menu_add);
		delAll = menu.add("删除所有").setIcon(android.R.drawable.ic_delete);
		newFeeling.setOnMenuItemClickListener(this);
		delAll.setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * This list is loaded once, when the adapter is created, and never refreshes by itself, so
		 * clearing the table needs a restart of the activity to show the empty list.
		 */
		List<DriftingBottle> dbList = dbDao.findAll();

		@Override
		public int getCount() {
			return dbList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, so the id passed to onItemClick equals position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			LinearLayout ll_style = (LinearLayout) LayoutInflater.from(
					SadListAct.this).inflate(R.layout.style, null);
			TextView lv_cur_content = (TextView) ll_style
					.findViewById(R.id.lv_cur_content);
			TextView lv_cur_date = (TextView) ll_style
					.findViewById(R.id.lv_cur_date);
			String showContent = dbList.get(position).getContent();
			// Content longer than 10 characters is cut to its first 10 plus "……"; for example, a
			// 15-character note shows 10 characters and the ellipsis, while a note of 10 or fewer
			// shows whole.
			if(showContent.length()>10){
				lv_cur_content.setText(showContent.substring(0, 10)+"……");
			}else{
				lv_cur_content.setText(showContent);
			}
			lv_cur_date.setText(dbList.get(position).getDate());

			return ll_style;
		}
	}

	public void failedReceiveAd(AdView adView) {

	}

	public void receiveAd(AdView adView) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onMenuItemClick(MenuItem item) {
		if (item == newFeeling) {
			Intent intent = new Intent(SadListAct.this, SadAct.class);
			startActivity(intent);
			finish();
		} else if (item == delAll) {
			// After the table is cleared, a new instance of this activity starts and this one
			// finishes, so the new adapter loads the now empty list.
			dbDao.deleteAll();
			Intent intent = new Intent(SadListAct.this, SadListAct.class);
			startActivity(intent);
			finish();
		}
		// Returning false lets the menu's normal item handling continue after this listener.
		return false;
	}

}
