/*
 * Fills a read-only entry grid from JSON passed in the form's custom parameters when new data is
 * created. The "header" list names up to fifteen text columns, giving each its caption and the key
 * for its value, and each "body" map becomes one row. The operation panel is hidden for daily
 * statistics.
 */
package kd.wtc.wtss.formplugin.web.pc.target;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

public class TargetInfoPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(TargetInfoPlugin.class);
    /**
     * Caps header columns: with 20 headers only textfield1 to textfield15 are shown and filled,
     * and the other keys are never read.
     */
    private static final int MAX_COL_SIZE = 15;
    private static final String COL_TEXT = "textfield";

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        this.fillForm();
    }

    private void fillForm() {
        // 日类型隐藏操作按钮
        String staType = this.getView().getFormShowParameter().getCustomParam("statype");
        // The panel stays visible unless statype equals the daily combination type, so a missing
        // statype keeps it shown.
        this.getView().setVisible(!StaTypeEnum.DAILY.getStaCombinationType().equals(staType), new String[]{"operatepanel"});

        // 设置数据
        String dataStr = this.getView().getFormShowParameter().getCustomParam("target_info_key");
        // With no data the grid stays empty, but the panel visibility above has already been
        // applied.
        if (HRStringUtils.isEmpty(dataStr)) {
            return;
        }
        Map<String, List<Map<String, Object>>> dataMap = SerializationUtils.fromJsonString(dataStr, Map.class);

        List<Map<String, Object>> headers = dataMap.get("header");
        if (headers == null) {
            return;
        }
        // The key at index j supplies the value for column textfield(j+1).
        List<String> keys = new ArrayList<>(headers.size());
        TableValueSetter tvs = new TableValueSetter(new String[0]);
        for (int i = 0; i < Math.min(headers.size(), MAX_COL_SIZE); i++) {
            tvs.addField(COL_TEXT + (i + 1), new Object[0]);
            this.getView().setVisible(Boolean.TRUE, new String[] {COL_TEXT + (i + 1) });
            FieldEdit fieldEdit = this.getControl(COL_TEXT + (i + 1));

            keys.add(HRStringUtils.cnulls(headers.get(i).get("key"), ""));
            fieldEdit.setCaption(new LocaleString(
                HRStringUtils.cnulls(headers.get(i).get("caption"), "")));
        }

        List<Map<String, Object>> bodies = dataMap.get("body");
        if (bodies == null) {
            return;
        }
        for (int i = 0; i < bodies.size(); i++) {
            for (int j = 0; j < keys.size(); j++) {
                // Body map i becomes row i; a key absent from the map sets null for that cell.
                tvs.set(COL_TEXT + (j + 1), bodies.get(i).get(keys.get(j)), i);
            }
        }

        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // Rows are created in one batch only after every value is set.
        model.batchCreateNewEntryRow("entryentity", tvs);
        this.getView().updateView("entryentity");
    }
}
