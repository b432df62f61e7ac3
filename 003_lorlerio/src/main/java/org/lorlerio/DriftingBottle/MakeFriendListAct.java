/*
 * Lists the saved make-friend entries from DriftingBottleMakeFriendDao, each row showing at most
 * ten characters of the content plus its date. Tapping a row reads all entries again with findAll
 * and passes the one at the same position to ShowHappyAct, tagged with table "makefriend". The add
 * button and the "新建" item open MakeFriendAct, "删除所有" empties the table and restarts this screen,
 * and Back opens DriftingBottleAct. Every one of these paths starts the next activity first and
 * then finishes this one.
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

import org.lorlerio.dao.DriftingBottleMakeFriendDao;
import org.lorlerio.model.DriftingBottle;
import org.lorlerio.util.DebugListenerImpl;

public class MakeFriendListAct extends Activity implements AdListener,
		MenuItem.OnMenuItemClickListener {
	private ListView itemHappy;
	private Button btnAddhappy;
	private TextView showListname;
	private MenuItem newFeeling;
	private MenuItem delAll;
	/**
	 * The DAO is built in the field initializer, before onCreate runs, and is shared by the
	 * adapter, the row click handler and the menu.
	 */
	private DriftingBottleMakeFriendDao dbDao = new DriftingBottleMakeFriendDao(this); 	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happylist);
		initView();
		AdManager.setAdListener(this);
		AdManager.openDebugListener(new DebugListenerImpl());
		MyAdapter aa = new MyAdapter();
		itemHappy.setAdapter(aa);
		itemHappy.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked index is looked up in a fresh findAll result. It matches the
				// adapter's rows only while findAll returns the same entries in the same order as
				// when the adapter loaded.
				List<DriftingBottle> showNote = dbDao.findAll();
				String content = showNote.get(position).getContent();
				String date = showNote.get(position).getDate();
				String time = showNote.get(position).getTime();
				int showId = showNote.get(position).getId();
				Intent intent = new Intent(
						MakeFriendListAct.this,ShowHappyAct.class);
				intent.putExtra("content", content);
				intent.putExtra("date", date);
				intent.putExtra("time", time);
				intent.putExtra("showId", showId);
				// This extra tells ShowHappyAct which table showId belongs to.
				intent.putExtra("table", "makefriend");
				MakeFriendListAct.this.startActivity(intent);
				MakeFriendListAct.this.finish();	
				
			}
			
		});
	}

	private void initView() {
		itemHappy = (ListView) findViewById(R.id.item_happy);
		RelativeLayout bc = (RelativeLayout) findViewById(R.id.listbc);
		bc.setBackgroundResource(R.drawable.mklistbc);
		showListname = (TextView) findViewById(R.id.showlistname);
		showListname.setBackgroundResource(R.drawable.mktm);
		btnAddhappy = (Button) findViewById(R.id.btn_addhappy);
		btnAddhappy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MakeFriendListAct.this.startActivity(new Intent(
						MakeFriendListAct.this, MakeFriendAct.class));
				MakeFriendListAct.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true: DriftingBottleAct is started explicitly rather than
		// relying on the back stack. Other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, DriftingBottleAct.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		newFeeling = menu.add("新建").setIcon(android.R.drawable.ic_menu_add);
		delAll = menu.add("删除所有").setIcon(android.R.drawable.ic_delete);
		newFeeling.setOnMenuItemClickListener(this);
		delAll.setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	public void failedReceiveAd(AdView adView) {
		
	}

	public void receiveAd(AdView adView) {
	}

	/**
	 * The adapter reads its entries once, when it is built in onCreate. The list therefore
	 * reflects changes only after the activity is recreated.
	 */
	private class MyAdapter extends BaseAdapter{

		List<DriftingBottle> dbList = dbDao.findAll();
		public int getCount() {
			return dbList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			LinearLayout ll_style = (LinearLayout)LayoutInflater.from(
					MakeFriendListAct.this).inflate(R.layout.style, null);
			// 把每一项的内容都在这里加入内容
			TextView lv_cur_content = (TextView)ll_style.findViewById(R.id.lv_cur_content);
			TextView lv_cur_date = (TextView)ll_style.findViewById(R.id.lv_cur_date);
			String showContent = dbList.get(position).getContent();
			// A 12-character content shows its first 10 characters plus "……". Content of 10
			// characters or fewer is shown whole.
			if(showContent.length()>10){
				lv_cur_content.setText(showContent.substring(0, 10)+"……");
			}else{
				lv_cur_content.setText(showContent);
			}
			lv_cur_date.setText(dbList.get(position).getDate());
			return ll_style;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onMenuItemClick(MenuItem item) {
		if(item == newFeeling){
			this.startActivity(new Intent(
					MakeFriendListAct.this, MakeFriendAct.class));
			MakeFriendListAct.this.finish();
		}else if(item == delAll){
			// After the delete, a new instance of this activity is started so that a new adapter
			// reads the now-empty table.
			dbDao.deleteAll();
			this.startActivity(new Intent(
					MakeFriendListAct.this, MakeFriendListAct.class));
			MakeFriendListAct.this.finish();
		}
		return false;
	}
	
}
