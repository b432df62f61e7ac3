/*
 * Uploads stored statistics records to the stat server and clears the ones the server accepted.
 * Records from the database become XML through CountAdvStat; the XML is deflated, AES-encrypted
 * with the register's secret and posted, with its MD5, length and a running sequence number in the
 * query. On a non-null reply, the task ids held by ReportInfoInstance go into the main module's
 * report map and are deleted from the report table, and the stat ids are deleted. An empty list,
 * empty XML or a null reply clears the ReportInfoInstance start flag instead.
 */
package com.brivovio.mainmodule.android.reportInfoModule;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.StatData;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.connectionModule.ConnectionModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.trafficmonitor.NetTrafficMointor;
import com.brivovio.mainmodule.android.utils.AESUtils;
import com.brivovio.szj.android.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

public class ReportInfo implements Runnable {
	private static final String TAG = "reportInfoModule";
	/**
	 * Static and pre-incremented per upload, so the first request in a process sends seq=1.
	 */
	private static int seq = 0;

	@Override
	public void run() {
		try {
			MainModuleInstance instance = MainModuleInstance.getInstance();
			DBModuleInstance dbInstance = DBModuleInstance.getInstance();
			List<StatData> statlist = dbInstance.loadStatData();
			if (statlist.size() > 0) {
				CountAdvStat cas = new CountAdvStat();
				String statXml = cas.statDataXml(statlist);
				if (!statXml.equals("")) {
					// The key is the raw bytes of the register's secret string; AES accepts only
					// 16, 24 or 32 bytes.
					SecretKeySpec sec = new SecretKeySpec(instance
							.getRegister().getSec().getBytes(), "AES");

					// Deflate the XML, then AES-encrypt the compressed bytes
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DeflaterOutputStream dos = new DeflaterOutputStream(bos);
					PrintWriter pw = new PrintWriter(new OutputStreamWriter(dos));
					pw.print(statXml);
					// Closing the writer chain finishes the deflate stream; bos must be read only
					// after this.
					pw.close();
					dos.close();

					byte[] byteInfo = AESUtils.encodeAsByteArray(
							bos.toByteArray(), sec);
					// The MD5 and the len parameter both describe the encrypted bytes, not the
					// plain XML.
					String md5Info = AESUtils.toMd5(byteInfo);
					NetTrafficMointor.getInstance().addRow(
							1, 3003, byteInfo.length);

					String url = ModuleConfig.STATDATA_URL + "?seq=" + (++seq)
							+ "&md5=" + md5Info + "&len=" + byteInfo.length
							+ "&t=1&did="
							+ instance.getRegister().getDrivesId() + "&appsec="
							+ instance.getAppsec() + "&sv="
							+ 1;

					ConnectionModuleInstance connectionInstance = ConnectionModuleInstance
							.getInstance();

					Log.d(TAG, "report send url to Server====");
					HttpEntity httpEntity = connectionInstance
							.sendDataToServer(url, byteInfo);

					// Any non-null entity counts as success; the body is not read.
					if (httpEntity != null) {
						ReportInfoInstance reInstance = ReportInfoInstance
								.getInstance();
						String statIdString = reInstance.getStatIdString();
						String tidString = reInstance.getTidString();
						Log.d(TAG, "statIdString===" + statIdString
								+ "===tidString===" + tidString);

						// Ids may be quoted, e.g. "'a','b'" becomes "a,b" and then ["a","b"]; the
						// quoted original is what goes to deleteTaskFromReport.
						if (!("").equals(tidString)) {
							String unquotedTids = tidString.replaceAll("'", "");

							String[] idList = unquotedTids.split(",");
							ConcurrentHashMap<String, String> reportMap = instance
									.getReportMap();
							for (String id : idList) {
								// Skips empty tokens such as the middle one in "a,,b".
								if (!("").equals(id)) {
									Log.d(TAG, "===put string to report map==="
											+ id);
									reportMap.put(id, id);
								}
							}
							instance.setReportMap(reportMap);
							dbInstance.deleteTaskFromReport(tidString);
						}
						// Stats are deleted only after a successful send, so failed uploads keep
						// their rows for the next run.
						if (!("").equals(statIdString)) {
							dbInstance.deleteStat(statIdString);
						}
					} else {
						Log.d(TAG, "httpEntity is null===");
						ReportInfoInstance reInstance = ReportInfoInstance
								.getInstance();
						reInstance.setStartFlag(false);
					}
				} else {
					Log.d(TAG, "statXml is null===");
					ReportInfoInstance reInstance = ReportInfoInstance
							.getInstance();
					reInstance.setStartFlag(false);
				}
			} else {
				Log.d(TAG, "statlist is null===");
				ReportInfoInstance reInstance = ReportInfoInstance
						.getInstance();
				reInstance.setStartFlag(false);
			}
		} catch (Exception e) {
			// Exceptions are only logged; the start flag is left unchanged on this path.
			Log.e(TAG, "Exception:", e);
		}
	}

}
