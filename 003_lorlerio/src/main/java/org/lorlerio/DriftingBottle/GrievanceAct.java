/*
 * Reuses the SadAct screen for grievances: the two overrides change only the table that is saved
 * to and the list that is returned to.
 */
package org.lorlerio.DriftingBottle;

import android.app.Activity;

import org.lorlerio.dao.DriftingBottleGrievanceDao;
import org.lorlerio.model.DriftingBottle;

/**
 * 抱怨页面 新建一个抱怨的心情: 与伤心页面相同, 保存到抱怨表, 回到抱怨列表
 */
public class GrievanceAct extends SadAct {
	private DriftingBottleGrievanceDao dbDao = new DriftingBottleGrievanceDao(this);

	@Override
	protected void save(DriftingBottle db) {
		dbDao.insert(db);
	}

	@Override
	protected Class<? extends Activity> listAct() {
		return GrievanceListAct.class;
	}
}
