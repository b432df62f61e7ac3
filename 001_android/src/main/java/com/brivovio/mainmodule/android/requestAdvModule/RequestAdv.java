/*
 * Asks the ad server for new content and stores the reply for download. When fewer than 100 tasks
 * are stored, it builds an XML request holding the device id, then deflates and AES-encrypts it
 * with the register secret. It posts the request only if the main module's size map has entries,
 * whose values form the s parameter. The reply is read whole, decrypted, inflated and joined. A
 * non-empty reply is written to a timestamped file under the app's data directory, that path is
 * saved in the database, and downloads are started. The finally block clears the
 * RequestModuleInstance thread flag only for runs that pass the task-count check.
 */
package com.brivovio.mainmodule.android.requestAdvModule;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.Register;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.connectionModule.ConnectionModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.downloadModule.DownloadModuleInstance;
import com.brivovio.mainmodule.android.trafficmonitor.NetTrafficMointor;
import com.brivovio.mainmodule.android.utils.AESUtils;
import com.brivovio.mainmodule.android.utils.FileUtilsSD;
import com.brivovio.szj.android.DebugListener;
import com.brivovio.szj.android.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

public class RequestAdv implements Runnable {
	private static final String TAG = "RequestAdv";

	@Override
	public void run() {
		// Declared outside the try so the finally block can close it.
		BufferedWriter writer = null;
		DBModuleInstance dbInstance = DBModuleInstance.getInstance();
		MainModuleInstance instance = MainModuleInstance.getInstance();
		int taskNum = dbInstance.getTaskNum();
		// At 100 or more stored tasks the method does nothing, not even clearing the thread flag.
		if (taskNum < 100) {
			StringBuilder strInfo = new StringBuilder();
			Register register = instance.getRegister();
			String driversId = register.getDrivesId();
			strInfo.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			strInfo.append("<request>");
			strInfo.append("<device>");
			strInfo.append("<did>");
			strInfo.append(driversId);
			strInfo.append("</did>");
			strInfo.append("</device>");
			strInfo.append("<acquire/>");
			strInfo.append("</request>");

			try {
				// Same key derivation as the stat upload: raw secret bytes, which must be 16, 24
				// or 32 long.
				SecretKeySpec sec = new SecretKeySpec(instance.getRegister().getSec()
						.getBytes(), "AES");

				// Deflate the request, then AES-encrypt the compressed bytes
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DeflaterOutputStream dos = new DeflaterOutputStream(bos);
				PrintWriter pw = new PrintWriter(
						new OutputStreamWriter(dos));
				pw.print(strInfo.toString());
				// Closing flushes the deflater, so bos holds the complete compressed request.
				pw.close();
				dos.close();

				byte[] byteInfo = AESUtils.encodeAsByteArray(
						bos.toByteArray(), sec);
				String md5Info = AESUtils.toMd5(byteInfo);
				// url stays empty when the size map is null or empty, and the whole send below is
				// skipped.
				String url = "";
				String s = "";
				HashMap<Integer, Integer> sizeNoMap = instance
						.getSizeNoMap();
				if (null != sizeNoMap && sizeNoMap.size() > 0) {
					url = ModuleConfig.REQUESTADV_URL + "?md5=" + md5Info
							+ "&len=" + byteInfo.length + "&t=2&did="
							+ instance.getRegister().getDrivesId()
							+ "&appsec=" + instance.getAppsec() + "&sv="
							+ 1;
					// Only the map's values are used; HashMap order is unspecified, so {1→3, 2→5}
					// gives "3,5," or "5,3,", always with a trailing comma.
					Iterator sizeIt = sizeNoMap.entrySet().iterator();
					while (sizeIt.hasNext()) {
						Map.Entry entry = (Map.Entry) sizeIt.next();
						int sizeNo = (Integer) entry.getValue();
						s += sizeNo + ",";
					}

					url += "&s=" + s;
				}
				if (!("").equals(url)) {
					Log.d(TAG, "url=====" + url);
					// Logs the outgoing request size in the traffic monitor.
					NetTrafficMointor.getInstance().addRow(
							1, 3002,
							byteInfo.length);
					StringBuilder response = new StringBuilder();
					ConnectionModuleInstance connectionInstance = ConnectionModuleInstance
							.getInstance();
					HttpEntity httpEntity = connectionInstance
							.sendDataToServer(url, byteInfo);
					if (null != httpEntity) {

						InputStream in = httpEntity.getContent();
						// getContentLength returns a negative value when the length is unknown, so
						// the recorded figure may be negative.
						NetTrafficMointor.getInstance().addRow(
								2, 3004,
								httpEntity.getContentLength());
						BufferedInputStream bis = new BufferedInputStream(
								in);

						Log.d(TAG, "len===" + httpEntity.getContentLength());
						// Read the body until the stream ends; a single read may
						// return fewer bytes than the body holds
						ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
						byte[] chunk = new byte[4096];
						int n;
						// Reads until end of stream rather than trusting the content length.
						while ((n = bis.read(chunk)) != -1) {
							bodyStream.write(chunk, 0, n);
						}
						byte[] bf = bodyStream.toByteArray();
						bis.close();
						Log.d(TAG, "bf length===" + bf.length);

						// Reverses the request encoding: decrypt the whole body first, then
						// inflate.
						InflaterInputStream zipInputStream = new InflaterInputStream(
								new ByteArrayInputStream(
										AESUtils.decodeAsByte(bf, sec)));
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(zipInputStream));

						String temp;
						// readLine drops line breaks, so the stored XML is a single joined line.
						while ((temp = reader.readLine()) != null) {
							response.append(temp);
						}
						reader.close();
						Log.d(TAG, "rquest avd repsonse content==="
								+ response.toString());

						if (!("").equals(response.toString())) {
							String xmlPath = "/data/data/"
									+ instance.getContext().getPackageName()
									+ "/" + "xml/"
									+ System.currentTimeMillis() + ".xml";
							// The file is created only if the xml directory exists or was just
							// made; otherwise nothing is saved but downloads still start.
							if (FileUtilsSD.createDire("/data/data/"
									+ instance.getContext()
											.getPackageName() + "/"
									+ "xml/")
									&& FileUtilsSD.createFile(xmlPath)) {
								File in_file = new File(xmlPath);
								// The writer is closed in finally, so the data is flushed only
								// after saveXmlPath has already recorded the path.
								writer = new BufferedWriter(new FileWriter(
										in_file));
								writer.write(response.toString());
								dbInstance.saveXmlPath(xmlPath);
								DebugListener debugListener = instance
										.getDebugListener();
								if (debugListener != null) {
									debugListener.serviceDebug("请求广告成功！");
								}
								Log.d(TAG, "finish save xml====");
							}
							// Runs for every non-empty reply, whether or not the file was saved;
							// its own catch keeps download errors from reaching the outer handler.
							try {
								DownloadModuleInstance downInstance = DownloadModuleInstance
										.getInstance();
								downInstance.startDownload();
							} catch (Exception e) {
								Log.e(TAG, "Exception:", e);
							}
						}
					} else {
						// A null entity means the request failed; the debug listener, if set, is
						// told so.
						DebugListener debugListener = instance
								.getDebugListener();
						if (debugListener != null) {
							debugListener.serviceDebug("请求广告失败！");
						}
						Log.w(TAG, "=== RequestAdv is null!");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:", e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception ex) {
						Log.e(TAG, "Exception:", ex);
					}
				}
				// Runs after success, failure or exception, so a new request thread can be
				// started.
				RequestModuleInstance reInstance = RequestModuleInstance
						.getInstance();
				reInstance.setThreadFlag(false);
			}
		}
	}

}
