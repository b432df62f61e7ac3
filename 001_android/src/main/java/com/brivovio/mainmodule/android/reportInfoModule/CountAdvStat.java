package com.brivovio.mainmodule.android.reportInfoModule;

import com.brivovio.android.entity.StatData;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes the stat rows as the report XML.
 */
public class CountAdvStat {

	/**
	 * Leaves in ReportInfoInstance the ids of the rows and the quoted ids of
	 * the tasks whose shows reached their view count.
	 * 
	 * @return the report XML, "" for no rows
	 */
	public String statDataXml(List<StatData> list) {
		if (list.isEmpty()) {
			return "";
		}
		StringBuilder xml = new StringBuilder();
		StringBuilder statIds = new StringBuilder();
		Map<String, Integer> shows = new LinkedHashMap<String, Integer>();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><report>");
		for (StatData sd : list) {
			xml.append("<stat tid=\"").append(sd.getTid())
					.append("\" showtype=\"").append(sd.getShowType())
					.append("\" showtime=\"").append(sd.getShowTime())
					.append("\" endtime=\"").append(sd.getShowEndTime())
					.append("\" showcount=\"").append(sd.getShowCount())
					.append("\" clickcount=\"").append(sd.getClickCount())
					.append("\" clicktime=\"").append(sd.getClickTime())
					.append("\"/>");
			statIds.append(statIds.length() == 0 ? "" : ",").append(sd.getId());
			Integer count = shows.get(sd.getTid());
			shows.put(sd.getTid(), (count == null ? 0 : count) + sd.getShowCount());
		}
		xml.append("</report>");

		// the shows counted this run (saveShowNum), else those in the report
		Map statMap = MainModuleInstance.getInstance().getSaveStatMap();
		DBModuleInstance db = DBModuleInstance.getInstance();
		StringBuilder tids = new StringBuilder();
		for (Map.Entry<String, Integer> entry : shows.entrySet()) {
			AtomicInteger counted = (AtomicInteger) statMap.get(entry.getKey());
			int showNum = counted != null ? counted.get() : entry.getValue();
			TaskAdv task = db.loadTaskAdvByTid(entry.getKey());
			if (task != null && showNum >= task.getViewCount()) {
				tids.append(tids.length() == 0 ? "" : ",").append("'")
						.append(entry.getKey()).append("'");
			}
		}
		ReportInfoInstance ri = ReportInfoInstance.getInstance();
		ri.setStatIdString(statIds.toString());
		ri.setTidString(tids.toString());
		return xml.toString();
	}
}
