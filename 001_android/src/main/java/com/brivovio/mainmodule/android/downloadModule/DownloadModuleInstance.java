/*
 * Turns the server replies saved in the xmlpath table into stored data on a background thread.
 * startDownload asks for a pass and starts the thread if none runs; each pass reads every saved
 * reply, stores the config, new size numbers and new tasks whose files download, then deletes the
 * reply file and its row whether or not parsing succeeded. A request arriving during a pass makes
 * the thread run another pass instead of starting a second thread.
 */
package com.brivovio.mainmodule.android.downloadModule;

import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.android.entity.XmlPath;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.connectionModule.ConnectionModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.utils.FileUtilsSD;
import com.brivovio.szj.android.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the saved server replies: stores the SDK config, the size numbers and the new tasks with
 * their downloaded resources, then forgets each reply.
 */
public class DownloadModuleInstance implements Runnable {
	private static final String TAG = "downloadModule";

	private static DownloadModuleInstance instance;

	private boolean running = false;
	// a reply was saved since the running pass read the list
	private boolean again = false;

	public static synchronized DownloadModuleInstance getInstance() {
		if (instance == null) {
			instance = new DownloadModuleInstance();
		}
		return instance;
	}

	public synchronized void startDownload() {
		// Set even when a thread is already running, so that thread makes one more pass and sees
		// the newly saved reply.
		again = true;
		if (running) {
			return;
		}
		running = true;
		new Thread(this, TAG).start();
	}

	private synchronized boolean takeAgain() {
		// Ends the loop and clears running in one locked step: a startDownload racing the thread's
		// exit either sets again before this and is served by another pass, or finds running false
		// and starts a new thread.
		running = again;
		again = false;
		return running;
	}

	@Override
	public void run() {
		DBModuleInstance db = DBModuleInstance.getInstance();
		while (takeAgain()) {
			// The list is reloaded each pass, so replies saved meanwhile are picked up.
			for (XmlPath xp : db.loadXmlPath()) {
				try {
					readXml(db, new File(xp.getXmlPath()));
				} catch (Exception e) {
					Log.e(TAG, "read xml Exception:", e);
				}
				// The file and row are removed even when parsing threw, so a reply that fails is
				// not retried.
				new File(xp.getXmlPath()).delete();
				db.deleteData("xmlpath", "id=?",
						new String[] { String.valueOf(xp.getId()) });
			}
		}
	}

	/**
	 * The resource folder is the xml file's grandparent plus /res/, e.g. /a/xml/r.xml gives
	 * /a/res/.
	 */
	private void readXml(DBModuleInstance db, File xml) throws Exception {
		// the resources go in a folder beside the xml folder
		String resDir = xml.getParentFile().getParent() + "/res/";
		// Starts from the stored size numbers so each number is saved once, e.g. a reply repeating
		// stored number 3 saves nothing for it.
		Set<Integer> sizes = new HashSet<Integer>();
		for (SizeNO stored : db.getAllSizeNO()) {
			sizes.add(stored.getSizeno());
		}
		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		FileInputStream in = new FileInputStream(xml);
		try {
			parser.setInput(in, "UTF-8");
			TaskAdv task = null;
			ResourceAdv res = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if ("config".equals(name)) {
						SdkConfig sc = new SdkConfig();
						sc.setSdkfeature(intValue(parser, "sdkfeature"));
						sc.setSwitchadrate(intValue(parser, "switchadrate"));
						sc.setEnteradinterval(intValue(parser, "enteradinterval"));
						sc.setReportinterval(intValue(parser, "reportinterval"));
						sc.setAcquireinterval(intValue(parser, "acquireinterval"));
						sc.setOp(intValue(parser, "op"));
						sc.setInsertDate(System.currentTimeMillis());
						// Every stored config row is deleted first, so the table holds only the
						// latest one.
						db.deleteData("sdkconfig", null, null);
						db.saveSdkConfig(sc);
					} else if ("size".equals(name)) {
						SizeNO sizeNO = new SizeNO();
						sizeNO.setSizeno(intValue(parser, "no"));
						sizeNO.setWidth(intValue(parser, "width"));
						sizeNO.setHeight(intValue(parser, "height"));
						if (sizes.add(sizeNO.getSizeno())) {
							db.saveSizeNOConfig(sizeNO);
						}
					} else if ("task".equals(name)) {
						task = new TaskAdv();
						task.setTid(parser.getAttributeValue(null, "tid"));
						task.setTitle(parser.getAttributeValue(null, "title"));
						task.setStime(longValue(parser, "stime"));
						task.setEtime(longValue(parser, "etime"));
						task.setViewCount(intValue(parser, "viewcount"));
						task.setShowType(intValue(parser, "showtype"));
						task.setShowtime(longValue(parser, "showtime"));
						task.setPriValue(intValue(parser, "priority"));
						// Cleared per task so a res from an earlier task can't be stored with this
						// one; if a task has several res elements, only the last is kept.
						res = null;
					} else if ("res".equals(name) && task != null) {
						res = new ResourceAdv();
						res.setTaskId(task.getTid());
						res.setImagePath(parser.getAttributeValue(null, "url"));
						res.setClickUrl(parser.getAttributeValue(null, "click"));
						res.setWidth(intValue(parser, "width"));
						res.setHeight(intValue(parser, "height"));
					}
				} else if (eventType == XmlPullParser.END_TAG
						&& "task".equals(name)) {
					// A task closes here with whatever res came last; task is cleared so a res
					// outside a task is ignored.
					saveTask(db, task, res, resDir);
					task = null;
				}
				eventType = parser.next();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * stores a task that is neither stored nor reported done, once its
	 * resource is downloaded
	 */
	private void saveTask(DBModuleInstance db, TaskAdv task, ResourceAdv res,
			String resDir) {
		if (task == null || res == null || task.getTid() == null
				|| db.loadTaskAdvByTid(task.getTid()) != null
				|| MainModuleInstance.getInstance().getReportMap()
						.containsKey(task.getTid())) {
			return;
		}
		String folder = resDir + task.getTid();
		try {
			if (!FileUtilsSD.createDire(folder)) {
				return;
			}
			// index.html is required: its failure aborts the task, which stays unstored and can
			// come again in a later reply; msg.xml is optional.
			download(res.getImagePath() + "index.html", folder + "/index.html");
			try {
				download(res.getImagePath() + "msg.xml", folder + "/msg.xml");
			} catch (IOException e) {
				Log.d(TAG, "no msg.xml for " + task.getTid());
			}
		} catch (IOException e) {
			Log.e(TAG, "download Exception:", e);
			return;
		}
		// Only after the downloads succeed is the path switched to the local folder and the task
		// and resource stored, task first.
		res.setImagePath(folder);
		db.saveTaskAdv(task);
		db.saveTaskResource(res);
	}

	private void download(String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			// getResponseCode sends the GET request; any status but 200 is an error, so no file is
			// written for it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " answered " + conn.getResponseCode());
			}
			FileOutputStream out = new FileOutputStream(path);
			out.write(ConnectionModuleInstance.readAll(conn.getInputStream()));
			out.close();
		} finally {
			conn.disconnect();
		}
	}

	private static int intValue(XmlPullParser parser, String name) {
		// Casts the parsed long, so values beyond the int range wrap.
		return (int) longValue(parser, name);
	}

	private static long longValue(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		// A missing attribute gives 0; text that isn't a number throws NumberFormatException,
		// which stops the whole reply and is logged by run.
		return value == null ? 0 : Long.parseLong(value);
	}
}
