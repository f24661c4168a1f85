/*
 * Offers a fixed list of scene pictures and returns the chosen one to the caller. setList copies
 * every SceneTypeEnum constant into pictureList in declaration order, and ListViewAdapter shows
 * each entry as an icon looked up by name, plus its scene name. Tapping a row packs both names
 * into a new SceneBoneEntity, returns it under the "picture" extra with RESULT_OK and closes the
 * screen.
 */
package com.h3c.shome.app.ui.scenemgr;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;
import com.h3c.shome.app.data.entity.scene.SceneTypeEnum;
import com.h3c.shome.app.ui.AsyncActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.kymjs.kjframe.ui.BindView;

/**
 * 场景图片选择列表
 */
public class ScenePictureActivity extends AsyncActivity {
    //场景图片页面标题
    @BindView(id = R.id.scenepicture_tb_topbar)
    RelativeLayout mRlTopbar;

    @BindView(id = R.id.scenepicture_iv_list)
    ListView mLvScenepic;

    /**
     * Created after setList in initWidget, so the list is full before the adapter first counts it.
     */
    private ListViewAdapter listAdapter;

    private List<PictureTemp> pictureList = new ArrayList<>();
    /**
     * Built fresh on each tap; only the chosen picture and scene names are filled in.
     */
    private SceneBoneEntity sceneBone;

    /**
     * @see
     *  SceneTypeEnum 此类中所有信息均为定义好的，添加枚举即自动在此页面显示
     */
    @Override
    public void setRootView() {
        setContentView(R.layout.aty_scenepicture);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTopbar();
        setList();
        listAdapter=new ListViewAdapter();
        mLvScenepic.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    private void setList(){
        // Appends rather than replaces, so it is called once, from initWidget.
        for (SceneTypeEnum st:SceneTypeEnum.values()) {
            pictureList.add(new PictureTemp(st.getPicName(),st.getSceneName()));
        }
    }

    private void initTopbar() {
        int layoutId = R.id.scenepicture_tb_topbar;
        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.scece_blue));
        String title = getResources().getString(R.string.scenecreate_pic_tit);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                }
            }
        };
        // Only the left area is shown and handled, so leaving this way returns no result.
        setTopBar(layoutId,
                title,
                listener,
                TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    public class ListViewAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return pictureList.size();
        }

        @Override
        public Object getItem(int position) {
            return pictureList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are never reordered, so the position doubles as the ID.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            final int index = position;
            // A recycled row already carries its ViewHolder in its tag, so the child lookups run
            // only when a row is first inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_scenepicture, null);
                viewHolder.picIcon = (ImageView) view.findViewById(R.id.scenepicture_iv_image);
                viewHolder.sceneName = (TextView) view.findViewById(R.id.scenepicture_tv_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The icon, name and click handler are set on every bind because a recycled row may
            // have shown another entry; Locale.ENGLISH keeps the lowercasing the same under any
            // device language.
            String name = pictureList.get(index).picName;
            //图片名转为小写后再按名称查找drawable资源
            viewHolder.picIcon.setImageResource(getResources().getIdentifier(name.toLowerCase(Locale.ENGLISH), "drawable", getPackageName()));
            viewHolder.sceneName.setText(pictureList.get(index).sceneName);
            // The listener captures this row's index, so a tap returns the entry now shown rather
            // than the one the view was first built for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewInject.toast("图片");
                    sceneBone = new SceneBoneEntity();
                    sceneBone.setPictureName(pictureList.get(index).picName);
                    sceneBone.setSceneName(pictureList.get(index).sceneName);
                    Intent intend = new Intent();
                    intend.putExtra("picture", sceneBone);
                    setResult(Activity.RESULT_OK, intend);
                    finish();
                }
            });

            return view;
        }
    }

    public static class PictureTemp implements Serializable{
        public String picName;//图片名
        public String sceneName;//场景名

        public PictureTemp(String picName, String sceneName) {
            this.picName = picName;
            this.sceneName = sceneName;
        }

        @Override
        public boolean equals(Object o) {
            // Two entries are equal when both names match, and any other object falls back to
            // reference equality; both names of the other entry must be non-null, since equals is
            // called on them.
            if (o instanceof PictureTemp){
                PictureTemp pic = (PictureTemp)o;
                return (pic.picName.equals(this.picName) && pic.sceneName.equals(this.sceneName));
            }else {
                return super.equals(o);
            }
        }
    }

    class ViewHolder {
        ImageView picIcon;
        TextView sceneName;
    }

    /**
     * This activity sends no service request, so neither callback has work to do.
     */
    @Override
    public void success(BusinessRequestType type, Object o) {

    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {

    }
}
