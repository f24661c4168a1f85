/*
 * Shows the gateways passed in the gwList extra with check boxes and deletes the chosen ones.
 * Selection lives in the static map returned by DeleteListAdapter.getIsSelected(), keyed by list
 * position, which widgetClick reads and changes for both the select-all toggle and the delete
 * button. Deleting removes each chosen gateway from the shared online and offline lists in
 * GwSwitchDeal, from this list and the adapter, and from the GWInfoEntity table. For a last-login
 * user with a name, it then removes that user's UserEntity rows and asks GatewayService to unbind
 * each serial before the screen closes.
 */
package com.h3c.shome.app.ui.setting;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeleteListAdapter;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.GwItem;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

public class GwDeleteActivity extends AsyncActivity {
    private List<GwItem> gwList = new ArrayList<GwItem>();
    private GatewayService gwService = (GatewayService) ServiceFactory
            .getService(ServiceType.GATEWAY_SERVICE);
    @BindView(id = R.id.gwdelete_lv_gw)
    ListView mLvGwList;
    private DeleteListAdapter adapter;
    private ListView mLvDelGw;
    @BindView (id = R.id.gwdelete_tb_topbar)
    RelativeLayout mRlTopbar;
    @BindView(click=true,id=R.id.bottombar_rl_left)
    RelativeLayout mRlBottomLeft;
    @BindView(click=true,id=R.id.bottombar_rl_right)
    RelativeLayout mRlBottomRight;
    /**
     * Set to 1 when the yes button of the confirmation dialog in deleteGateway runs.
     */
    private int configReset;
    /**
     * Counts selections only as far as the select-all toggle sets it: gwList.size() after
     * selecting all, 0 after clearing.
     */
    private int checkNum; // 记录选中的条目数量

    /**
     * Items chosen for deletion, gathered by position before any list is changed, so removals by
     * object do not shift the positions still being read.
     */
    private List<GwItem> deleteList = new ArrayList<GwItem>();

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_gwdelete);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initWidget() {
        initTopbar();
        // The list comes from the Serializable gwList extra that GwManagerActivity fills; the
        // adapter wraps this same list.
        gwList = (List<GwItem>) getIntent().getSerializableExtra("gwList");
        adapter = new DeleteListAdapter(gwList, this);
        mLvDelGw = (ListView) findViewById(R.id.gwdelete_lv_gw);
        mLvDelGw.setAdapter(adapter);
        adapter.notifyDataSetChanged();


    }

    @Override
    public void widgetClick(View v) {
        // Size of the shared selection map, used as the loop bound for both buttons instead of
        // gwList.size().
        final int size = DeleteListAdapter.getIsSelected().size(); // 记录条目总数量
        switch (v.getId()) {
            // 全选
            case R.id.bottombar_rl_left:
                // Toggle: with three gateways and checkNum 0, all three positions are set true and
                // checkNum becomes 3; a second tap sets them all false and checkNum goes back to
                // 0.
                if (checkNum < gwList.size()) {
                    for (int i = 0; i < size; i++) {
                        DeleteListAdapter.getIsSelected().put(i, true);
                    }
                    checkNum = gwList.size();
                } else {
                    for (int i = 0; i < size; i++) {
                        DeleteListAdapter.getIsSelected().put(i, false);
                    }
                    checkNum = 0;
                }
                adapter.notifyDataSetChanged();
                break;

            // 删除
            case R.id.bottombar_rl_right:
            	List<String> gwSnList = new ArrayList<String>();
                // Positions are read in order and each selected key is removed from the map right
                // after use; only key i is removed, so keys i+1 and up are still read afterwards.
                for (int i = 0; i < size; i++) {
                    Boolean ret = DeleteListAdapter.getIsSelected().get(i);
                    if (ret) {
                    	gwSnList.add(gwList.get(i).gwSn);
                        deleteList.add(gwList.get(i));
                        DeleteListAdapter.getIsSelected().remove(i);

                    }
                }
                // Nothing selected: a toast is shown and the method returns before
                // super.widgetClick runs.
                if (deleteList.size() == 0) {
                    ViewInject.toast(getString(R.string.select_gw_before_del));
                    return;
                } else {
                    // 删除数据库中相关数据
                    AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB
                            .getInstance();
                    // Removal from the lists is by object, so it depends on GwItem equality; the
                    // database row is matched on gateWaySn with the serial escaped for the quoted
                    // literal.
                    for (int i = 0; i < deleteList.size(); i++) {
                        GwSwitchDeal.offLineGwList.remove(deleteList.get(i));
                        GwSwitchDeal.onLineGwList.remove(deleteList.get(i));
                        gwList.remove(deleteList.get(i));
                        adapter.list.remove(deleteList.get(i));
                        // 删除数据库中的网关信息
                        if (kgdbAdapter != null) {
                            kgdbAdapter.deleteByWhere(GWInfoEntity.class, " gateWaySn = '" + escapeSql(deleteList.get(i).gwSn) + "'");
                        }
                    }

                    // User rows and the server-side unbind need a last-login user with a non-empty
                    // name; without one, only the gateway data is removed.
                    if (CommonUtils.getLastLoginUser() != null
                            && CommonUtils.getLastLoginUser().getUserName() != null
                            && !"".equals(CommonUtils.getLastLoginUser().getUserName())) {
                    	for(String sn:gwSnList){
                    		if (kgdbAdapter != null) {
                                kgdbAdapter.deleteByWhere(UserEntity.class,"userName = '" + escapeSql(CommonUtils.getLastLoginUser().getUserName())+"' and gwSn = '" + escapeSql(sn) + "'");
                            }
                            gwService.delGw(sn, CommonUtils.getLastLoginUser().getUserName());
                    	}
                        
                    }

                    finish();
                    KJActivityStack.create().finishActivity();
                }
                break;
        }
        super.widgetClick(v);
    }

    /** 转义 SQL 字符串中的单引号 */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void initTopbar() {
        int layoutId=R.id.gwdelete_tb_topbar;
        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.color_main_top_blue));
        String Title=getResources().getString(R.string.gwdelete);
        View.OnClickListener listener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        setTopBar(layoutId,Title,listener,TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    /**
     * 解除网关绑定
     *
     * @param gwSnList 网关 sn 号
     * @param userName  用户名
     */
    private void deleteGateway(final List<String> gwSnList, final String userName) {
        Dialog dialog = new CommonDialog(this, false,
                R.layout.dialog_alert_noinput, true, true) {
            @Override
            public void show() {
                // The buttons are looked up and wired before super.show() displays the dialog, so
                // their listeners are in place when it appears.
                Button yesBtn = (Button) findViewById(R.id.alert_noinput_btn_yes);
                Button cancelBtn = (Button) findViewById(R.id.alert_noinput_btn_cancel);
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 删除用户和网关对应数据库信息
                        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
                        configReset = 1;
                        for(String sn:gwSnList){
                    		if (kgdbAdapter != null) {
                                kgdbAdapter.deleteByWhere(UserEntity.class, "userName = '" + escapeSql(userName) + "' and gwSn = '" + escapeSql(sn) + "'");
                            }
                            gwService.delGw(sn, userName);
                    	}
                        dismiss();
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                super.show();
            }
        };
        dialog.show();
    }
    @Override
    public void success(BusinessRequestType type, Object data) {

    }
    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {

    }
    @Override
    public void onBackPressed() {
        // After the normal back handling, the stack's finishActivity is also called, matching the
        // end of the delete path.
        super.onBackPressed();
        KJActivityStack.create().finishActivity();
    }
}
