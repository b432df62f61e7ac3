/*
 * Obtains a device id and a key from the server on a thread of its own. startRegisterThread()
 * launches run(), which calls register() with a 30 s sleep between tries. The loop ends when
 * register() succeeds, when the flag is cleared, or when MainModuleInstance reports it is
 * destroyed. register() sends a deflated XML body holding the ANDROID_ID, then inflates and
 * pull-parses the reply for did and sec. On success it saves the Register to the database and sets
 * it on MainModuleInstance. A non-null sec on the current register keeps later starts from doing
 * anything.
 */
package com.brivovio.mainmodule.android.registerModule;

import android.provider.Settings;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.Register;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.connectionModule.ConnectionModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.szj.android.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Registers the device once: sends the ANDROID_ID, keeps the device id and the AES key the server
 * gives. It tries again after a pause while it fails and the module is not stopped.
 */
public class RegisterModuleInstance implements Runnable {
	private static final String TAG = "registerModule";
	private static final long RETRY_TIME = 30 * 1000;

	private static RegisterModuleInstance instance;

	private volatile boolean threadFlag = false;
	private Thread thread;

	public static synchronized RegisterModuleInstance getInstance() {
		if (instance == null) {
			instance = new RegisterModuleInstance();
		}
		return instance;
	}

	/**
	 * A call made while a thread is running, or after a key is held, starts nothing.
	 */
	public synchronized void startRegisterThread() {
		if (threadFlag
				|| MainModuleInstance.getInstance().getRegister().getSec() != null) {
			return;
		}
		threadFlag = true;
		thread = new Thread(this, TAG);
		thread.start();
	}

	/**
	 * Clearing the flag ends the loop at its next check. The interrupt cuts short a 30 s sleep,
	 * which run() treats as a stop.
	 */
	public synchronized void stopRegister() {
		threadFlag = false;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	public void setThreadFlag(boolean threadFlag) {
		this.threadFlag = threadFlag;
	}

	@Override
	public void run() {
		MainModuleInstance mmi = MainModuleInstance.getInstance();
		while (threadFlag && !mmi.isDestoryFlag()) {
			if (register()) {
				break;
			}
			try {
				Thread.sleep(RETRY_TIME);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Reset on every exit, so a later startRegisterThread() can launch a new thread while no
		// key is stored.
		threadFlag = false;
	}

	/**
	 * Returns false on a null reply, on a reply missing did or sec, or on any exception, so run()
	 * tries again. Only a reply with both values is saved.
	 */
	private boolean register() {
		try {
			MainModuleInstance mmi = MainModuleInstance.getInstance();
			String androidId = Settings.Secure.getString(mmi.getContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			String info = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<request><register><aid>" + androidId
					+ "</aid></register></request>";
			// no key yet: the body and the reply are only deflated
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(
					new DeflaterOutputStream(bos)));
			pw.print(info);
			// Closing the writer finishes the deflater. Reading bos before this point would give
			// an incomplete stream.
			pw.close();
			HttpEntity entity = ConnectionModuleInstance.getInstance()
					.sendDataToServer(ModuleConfig.REGISTER_URL + "?t=0&appsec="
							+ mmi.getAppsec() + "&sv=1", bos.toByteArray());
			if (entity == null) {
				return false;
			}
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(new InflaterInputStream(new ByteArrayInputStream(
					ConnectionModuleInstance.readAll(entity.getContent()))),
					"UTF-8");
			Register register = new Register();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("did".equals(parser.getName())) {
						register.setDrivesId(parser.nextText());
					} else if ("sec".equals(parser.getName())) {
						register.setSec(parser.nextText());
					}
				}
				eventType = parser.next();
			}
			if (register.getDrivesId() == null || register.getSec() == null) {
				return false;
			}
			register.setAndroidId(androidId);
			register.setRegister_time(System.currentTimeMillis());
			register.setRegis_time(new Date(register.getRegister_time()));
			DBModuleInstance.getInstance().saveRegister(register);
			mmi.setRegister(register);
			Log.d(TAG, "registered, did " + register.getDrivesId());
			return true;
		} catch (Exception e) {
			Log.e(TAG, "register Exception:", e);
			return false;
		}
	}
}
