// Stand-in of the form platform: what gives a mobile table its rows.
package kd.bos.form.mcontrol.mobtable;

import java.util.List;
import java.util.Map;

public interface MobTablePackageDataHandler {

    List<Map<String, Object>> packageData();
}
