/*
 * Lets a user choose which self-service functions appear in a quick-launch area for the rule given
 * by the ruleId form parameter. Two entry grids hold the shown and hidden functions, each row
 * carrying a display name and an image. Functions are mapped between display name, bill number and
 * image through StaffPCAppConfigConstants. Both grids are filled before binding, the hide and show
 * buttons move the focused row between them, and confirm saves and closes only when at least one
 * function is shown.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtss.business.servicehelper.pc.StaffPCAppConfigService;
import kd.wtc.wtss.common.constants.StaffPCAppConfigConstants;

/**
 * PC端员工自助配置
 */
public class StaffPCAppConfigPlugin extends AbstractFormPlugin {


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only these three button keys are handled in click.
        this.addClickListeners(new String[]{"unshowicon"});
        this.addClickListeners(new String[]{"showicon"});
        this.addClickListeners(new String[]{"btnok"});

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control)evt.getSource();
        String key = control.getKey();
        //获取传参
        Long ruleId = this.getView().getFormShowParameter().getCustomParam("ruleId");
        //点击不显示图标
        if ("unshowicon".equals(key)) {

            int unShowIndex = this.getModel().getEntryCurrentRowIndex("showentryentity");
            // An empty shown entry has no row focused, so there is nothing to hide.
            if (unShowIndex < 0) {
                return;
            }

            // After the row is deleted, the hidden grid is rebuilt rather than appended to. It
            // holds every function of the rule minus those still shown, so its order follows the
            // rule's list.
            this.getModel().deleteEntryRow("showentryentity", unShowIndex);

            List<String> showList = new ArrayList<>(10);

            DynamicObjectCollection showEntryEntity = this.getModel().getEntryEntity("showentryentity");
            for(DynamicObject show : showEntryEntity){
                // Shown rows store display names, so each name is mapped back to a bill number for
                // comparison with the rule's functions.
                showList.add(StaffPCAppConfigConstants.getBillNumber(show.getString("showtext"))) ;
            }

            //获取全部应用
            List<String> ruleAllApps = StaffPCAppConfigService.getRuleAllApps(ruleId);

            ruleAllApps.removeAll(showList);

            this.getModel().deleteEntryData("unshowentryentity");

            if(ruleAllApps.size()!=0){
                // Rows are created in one batch and then filled by index, so list element i lands
                // on row i.
                this.getModel().batchCreateNewEntryRow("unshowentryentity", ruleAllApps.size());

                for(int index=0; index<ruleAllApps.size(); index++){

                    this.getModel().setValue("unshowtext",StaffPCAppConfigConstants.getBillName(ruleAllApps.get(index)), index);

                    String imageUrl = StaffPCAppConfigConstants.BILLPICMAP.get(ruleAllApps.get(index));
                    this.getModel().setValue("unshowpic",StaffPCAppConfigService.imageUrlTransform(imageUrl),index);
                }

            }

        }else if("showicon".equals(key)){

            int unShowIndex = this.getModel().getEntryCurrentRowIndex("unshowentryentity");
            // An empty unshown entry has no row focused, so there is nothing to show.
            if (unShowIndex < 0) {
                return;
            }

            // The name is read before deletion, because the row and its value are gone afterwards.
            String unShowText = (String)this.getModel().getValue("unshowtext", unShowIndex);


            this.getModel().deleteEntryRow("unshowentryentity",unShowIndex);


            // The shown grid's size before the new row is also the new row's index, so the moved
            // function is appended at the end.
            int showEntryEntitySize = this.getModel().getEntryEntity("showentryentity").size();

            this.getModel().batchCreateNewEntryRow("showentryentity",1);

            this.getModel().setValue("showtext", unShowText, showEntryEntitySize);

            // The image is found by turning the display name back into a bill number.
            String billNumber = StaffPCAppConfigConstants.getBillNumber(unShowText);
            String imageUrl = StaffPCAppConfigConstants.BILLPICMAP.get(billNumber);

            this.getModel().setValue("showpic",StaffPCAppConfigService.imageUrlTransform(imageUrl),showEntryEntitySize);

        }else if("btnok".equals(key)){

            int showEntryEntitySize = this.getModel().getEntryEntity("showentryentity").size();

            // While no function is shown, saving is refused and the form stays open.
            if(showEntryEntitySize == 0){
                this.getView().showErrorNotification(ResManager.loadKDString("请至少添加一个功能到快速发起。","StaffPCAppConfigPlugin_0","wtc-wtss-formplugin",new Object[0]));
                return;
            }

            StaffPCAppConfigService.saveAppConfig(this.getView());
            //关闭弹窗
            this.getView().close();
        }

    }


    /**
     * 绑定数据前事件
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

        // Both grids are filled from the service's shown and hidden lists for the rule. An empty
        // list leaves its grid without rows.
        Long ruleId = this.getView().getFormShowParameter().getCustomParam("ruleId");
        //已显示图标
        List<String> showAppConfig = StaffPCAppConfigService.getShowAppConfig(ruleId);

        if(showAppConfig.size()!=0){
            this.getModel().batchCreateNewEntryRow("showentryentity",showAppConfig.size());

            for(int index=0;index<showAppConfig.size();index++){

                this.getModel().setValue("showtext",StaffPCAppConfigConstants.getBillName(showAppConfig.get(index)),index);

                String imageUrl = StaffPCAppConfigConstants.BILLPICMAP.get(showAppConfig.get(index));
                this.getModel().setValue("showpic",StaffPCAppConfigService.imageUrlTransform(imageUrl),index);
            }
        }
        //未显示图标
        List<String> unShowAppConfig = StaffPCAppConfigService.getUnShowAppConfig(ruleId);

        if(unShowAppConfig.size() !=0 ){

            this.getModel().batchCreateNewEntryRow("unshowentryentity",unShowAppConfig.size());

            for(int index=0;index<unShowAppConfig.size();index++){

                this.getModel().setValue("unshowtext",StaffPCAppConfigConstants.getBillName(unShowAppConfig.get(index)),index);

                String imageUrl = StaffPCAppConfigConstants.BILLPICMAP.get(unShowAppConfig.get(index));
                this.getModel().setValue("unshowpic",StaffPCAppConfigService.imageUrlTransform(imageUrl),index);
            }
        }


    }

}
