/*
 * Lists the saved grievance entries from DriftingBottleGrievanceDao, each row showing at most ten
 * characters of the content and the entry's date. Tapping a row opens ShowHappyAct with that
 * entry's fields and the table name "grievance". The add button and the "新建" menu item open
 * GrievanceAct, and "删除所有" clears the table and restarts this screen. Back goes to
 * DriftingBottleAct. Every one of these exits finishes this activity, and the list is read once
 * when the adapter is built, so a restart is the only way it refreshes.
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

import org.lorlerio.dao.DriftingBottleGrievanceDao;
import org.lorlerio.model.DriftingBottle;
import org.lorlerio.util.DebugListenerImpl;

/**
 * 显示用户抱怨列表
 * 
 */
public class GrievanceListAct extends Activity implements AdListener,
		MenuItem.OnMenuItemClickListener {

	private MenuItem newFeeling;
	private MenuItem delAll;

	private Button btnAddhappy;
	private TextView showListname;
	private ListView itemHappy;

	/**
	 * Built during field initialisation with this activity as its argument; the adapter and the
	 * row click handler both query through it.
	 */
	private DriftingBottleGrievanceDao dbDao = new DriftingBottleGrievanceDao(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happylist);

		initView();// 完成对控件的初始化及其添加监听器

		// 集成广告
		AdManager.setAdListener(this);
		AdManager.openDebugListener(new DebugListenerImpl());

		MyAdapter aa = new MyAdapter();
		itemHappy.setAdapter(aa);

		// 设置条目单击事件
		itemHappy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click re-queries the table rather than reading the adapter's list, so the
				// tapped position is only correct while findAll returns the same rows in the same
				// order as when the adapter loaded.
				List<DriftingBottle> showNote = dbDao.findAll();
				String content = showNote.get(position).getContent();
				String date = showNote.get(position).getDate();
				String time = showNote.get(position).getTime();
				int showId = showNote.get(position).getId();
				Intent intent = new Intent(GrievanceListAct.this,
						ShowHappyAct.class);
				intent.putExtra("content", content);
				intent.putExtra("date", date);
				intent.putExtra("time", time);
				// 把showId传递给去显示内容的界面
				intent.putExtra("showId", showId);
				// The table name travels next to showId, so the receiving screen gets both the row
				// id and "grievance".
				intent.putExtra("table", "grievance");
				startActivity(intent);
				finish();
			}
		});

	}

	// 完成对控件的初始化
	private void initView() {
		// 列表项
		itemHappy = (ListView) findViewById(R.id.item_happy);
		showListname = (TextView) findViewById(R.id.showlistname);
		// 列表背景
		RelativeLayout topbc = (RelativeLayout) findViewById(R.id.listbc);
		topbc.setBackgroundResource(R.drawable.grilistbc);
		showListname.setBackgroundResource(R.drawable.gritm);

		btnAddhappy = (Button) findViewById(R.id.btn_addhappy);

		// 添加监听器
		btnAddhappy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(GrievanceListAct.this,
						GrievanceAct.class);
				startActivity(intent);
				finish();
			}
		});

	}

	// 按下返回键的时候要回到应用的主菜单界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed by returning true, and the main menu is started explicitly instead of
		// the default pop.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(GrievanceListAct.this,
					DriftingBottleAct.class);
			startActivity(intent);
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	// 创建主菜单的选项
	public boolean onCreateOptionsMenu(Menu menu) {
		newFeeling = menu.add("新建").setIcon(android.R.drawable.ic_menu_add);
		delAll = menu.add("删除所有").setIcon(android.R.drawable.ic_delete);
		newFeeling.setOnMenuItemClickListener(this);
		delAll.setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	// 广告获取失败的回调
	public void failedReceiveAd(AdView adView) {

	}

	@Override
	// 收到广告的回调
	public void receiveAd(AdView adView) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	// 给菜单项加监听
	public boolean onMenuItemClick(MenuItem item) {
		if (item == newFeeling) {
			Intent intent = new Intent(GrievanceListAct.this,
					GrievanceAct.class);// 新建
			startActivity(intent);
			finish();
		} else if (item == delAll) {
			// After deleting, the activity restarts itself, because the adapter's list was loaded
			// once and would otherwise still show the removed rows.
			dbDao.deleteAll();// 清除所有
			Intent inta = new Intent(GrievanceListAct.this,
					GrievanceListAct.class);
			startActivity(inta);
			finish();

		}
		return false;
	}

	// 自定义适配器,用于在listview中展示每条记录的内容和日期

	private class MyAdapter extends BaseAdapter {

		/**
		 * Filled once, when the adapter is constructed in onCreate; getCount and getView both read
		 * this snapshot.
		 */
		List<DriftingBottle> dbList = dbDao.findAll();// 将dao层查出的数据放到列表里.

		public int getCount() {
			return dbList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, /* 第position条数据的view */
		View convertView, /* 复用的view */ViewGroup parent) {
			// A new row layout is inflated for every call; convertView is not used.
			LinearLayout ll_style = (LinearLayout) LayoutInflater.from(
					GrievanceListAct.this).inflate(R.layout.style, null);
			TextView lv_cur_content = (TextView) ll_style
					.findViewById(R.id.lv_cur_content);// 内容
			TextView lv_cur_date = (TextView) ll_style
					.findViewById(R.id.lv_cur_date);// 日期
			String showContent = dbList.get(position).getContent();
			// Content longer than ten characters is cut and marked: a 12-character text shows its
			// first 10 followed by "……", while a 10-character text is shown whole.
			if (showContent.length() > 10) {
				lv_cur_content.setText(showContent.substring(0, 10) + "……");
			} else {
				lv_cur_content.setText(showContent);
			}
			lv_cur_date.setText(dbList.get(position).getDate());
			return ll_style;

		}

	}

}
