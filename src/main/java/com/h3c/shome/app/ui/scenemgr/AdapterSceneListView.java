/*
 * Binds scene entries to list rows. Each row shows an icon looked up by the scene's picture name
 * and the scene's name. mStartCondition picks a row style: 1 shows a timer description area, 2
 * shows a status line, and 4 centres the name and adds a manual-run button. Pressing that button
 * spins it once and applies the scene through SceneService. Tapping a row opens
 * SceneCreateActivity in edit mode. Every getView call builds a new rotation in the shared anim
 * field, and each button press stores its view in animImage; the caller can reach both through
 * getAnim and getManualOpt.
 */
package com.h3c.shome.app.ui.scenemgr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;
import com.h3c.shome.app.data.entity.scene.SceneEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterSceneListView extends BaseAdapter implements IAsyncOptResult
{

    private Context                    context;

    /**
     * The caller's list is held by reference, not copied; setSceneList swaps the reference.
     */
    private List<SceneBoneEntity> mSceneList      = new ArrayList<SceneBoneEntity>();

    /**
     * The row style code is fixed for the adapter's lifetime, so every recycled row gets the same
     * visibility changes and no branch needs to undo them.
     */
    private int                        mStartCondition;


    /**
     * Layout resource name, turned into an id by CommonUtils.getLayoutRsId each time a new row is
     * inflated.
     */
    private String inflateLayoutStr;
    
    private SceneService ss=(SceneService)ServiceFactory.getService(ServiceType.SCENE_SERVICE);
    
    /**
     * Overwritten by each getView call. anim is replaced on every bind, and animImage holds the
     * last manual-run button pressed.
     */
    private View l_convertView;
    private RotateAnimation anim;
    private ImageView animImage;

    public AdapterSceneListView(Context context,
            List<SceneBoneEntity> sceneList,
            final int start)
    {
        this.context = context;
        this.mSceneList = sceneList;
        this.mStartCondition = start;
        inflateLayoutStr="item_scene_listview";
    }

    @Override
    public int getCount()
    {
        return mSceneList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mSceneList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
            final int index = position;
            this.l_convertView = convertView;
            final ViewHolder holder;
            // Standard holder reuse: a new row looks up its views once and keeps them in its tag,
            // and a recycled row reads them back.
            if (l_convertView == null)
            {
                holder = new ViewHolder();
                l_convertView = LayoutInflater.from(context).inflate(CommonUtils.getLayoutRsId(inflateLayoutStr), null);
                holder.mRlItem = (RelativeLayout)l_convertView.findViewById(R.id.scenelist_rl_item);

                holder.imageIcon = (ImageView)l_convertView.findViewById(R.id.scenelist_iv_image);
                holder.sceneName = (TextView)l_convertView.findViewById(R.id.scenelist_tv_name);
                holder.mRlOpt = (RelativeLayout)l_convertView.findViewById(R.id.scenelist_rl_opt);
                holder.mIvManualOpt = (ImageView)l_convertView.findViewById(R.id.scenelist_iv_manualopt);
                holder.mIvOtherOpt = (ImageView)l_convertView.findViewById(R.id.scenelist_iv_opt);
                holder.mRlTimeDescrop = (RelativeLayout)l_convertView
                        .findViewById(R.id.scenelist_rl_timedescro);
                holder.mImageTime = (ImageView)l_convertView.findViewById(R.id.scenelist_iv_timer);
                holder.mTvTime = (TextView)l_convertView.findViewById(R.id.scenelist_tv_timedescrop);
                holder.mTvWeek = (TextView)l_convertView.findViewById(R.id.scenelist_tv_weekdescrop);
                holder.mTvStatusDescrop = (TextView)l_convertView.findViewById(R.id.scenelist_tv_statusdescro);
                l_convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)l_convertView.getTag();
              
            }
            
            // Replaces anim on every bind. A manual-run click reads the field at click time, so it
            // uses the most recently built animation, not one tied to its own row.
            initAnim();
            
            String name=mSceneList.get(position).getPictureName();
            // The drawable is found by name. Lowercasing with Locale.ENGLISH keeps names such as
            // "ICON" from becoming locale-specific letters on devices set to Turkish. A null
            // picture name throws, and an unknown name resolves to id 0.
            holder.imageIcon.setImageResource(context.getResources().getIdentifier(
            		name.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName()));
            // Built once per bind; the manual-run click below changes and applies this same
            // object.
            final SceneEntity scene=mSceneList.get(position).genSceneEntity();
            holder.sceneName.setText(scene.getSceneName());
            // 如果进入的是规则栏目里面的情景模式，则只需隐藏某些不与显示
            if (mStartCondition == 1)
            {
                holder.mRlTimeDescrop.setVisibility(View.VISIBLE);
                holder.mIvOtherOpt.setVisibility(View.VISIBLE);
                holder.mIvManualOpt.setVisibility(View.GONE);
                // The description area is placed below the name, between the icon and the
                // operation area.
                RelativeLayout.LayoutParams declp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                declp.addRule(RelativeLayout.BELOW, holder.sceneName.getId());
                declp.addRule(RelativeLayout.RIGHT_OF, holder.imageIcon.getId());
                declp.addRule(RelativeLayout.LEFT_OF, holder.mRlOpt.getId());
                holder.mRlTimeDescrop.setLayoutParams(declp);
                // 定时器使用的图标，只如此情况下有效
                holder.mImageTime.setImageResource(R.drawable.scene_time_icon);

            }
            else if (mStartCondition == 2)
            {
                holder.mTvStatusDescrop.setVisibility(View.VISIBLE);
                holder.mIvOtherOpt.setVisibility(View.VISIBLE);
                holder.mIvManualOpt.setVisibility(View.GONE);

            }
            else if (mStartCondition == 4)
            {
                /**
                 * 此处重新设置holder.sceneName的布局属性， 由于下面一段文字被隐藏掉了，所以他要居中布局了
                 */
                RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Name centred vertically between the icon and the operation area, with a left
                // margin of length_20.
                tvlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                tvlp.addRule(RelativeLayout.RIGHT_OF, holder.imageIcon.getId());
                tvlp.addRule(RelativeLayout.LEFT_OF, holder.mRlOpt.getId());
                tvlp.setMargins((int)context.getResources().getDimension(R.dimen.length_20), 0, 0, 0);
                holder.sceneName.setLayoutParams(tvlp);
                holder.mIvManualOpt.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // The pressed button is recorded in animImage so that code outside the
                        // adapter can find the spinning view through getManualOpt.
                        holder.mIvManualOpt.startAnimation(anim);
                        animImage=holder.mIvManualOpt;
                        // Shows the rotating icon while the spin lasts and brings back the normal
                        // icon when it ends; a new listener replaces the old one on each press.
                        anim.setAnimationListener(new Animation.AnimationListener () {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                                
                                holder.mIvManualOpt.setImageResource(R.drawable.scene_apply_rotate);
                                
                            }


                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                                
                                
                            }


                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                
                                holder.mIvManualOpt.setImageResource(R.drawable.scene_button_normal);
                            }
                            
                        });
                        // The single-run and status values are set on the row's SceneEntity just
                        // before it is handed to applyScene; results would come back to the empty
                        // callbacks below only if the service routes them here.
                        scene.setSingleRun(2);
                        scene.setSceneStatus(1);
                        ss.applyScene(scene);
                    }
                });
            }

            // 点击条目打开情景编辑界面
            l_convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, SceneCreateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCreated", false);
                    // Reads mSceneList when the row is tapped, so after setSceneList the entry
                    // comes from the new list. The entry must be Serializable, or the cast throws.
                    bundle.putSerializable("scene",(Serializable)mSceneList.get(index));
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            });
        
        return l_convertView;
    }

    /**
     * One counter-clockwise full turn, from 0 to -360 degrees about the view's centre, at a steady
     * speed over 500 ms, with no repeat.
     */
    private void initAnim()
    {
        anim = new RotateAnimation(0f,-360f,Animation.RELATIVE_TO_SELF, 0.5f,  
            Animation.RELATIVE_TO_SELF, 0.5f);  
        LinearInterpolator lin = new LinearInterpolator(); 
        anim.setInterpolator(lin);  
        anim.setDuration(500);
        anim.setRepeatCount(0); 
    }

    
    
    
    /**
     * Both result callbacks are empty, so results delivered to this adapter have no effect on the
     * rows.
     */
    @Override
    public void success(BusinessRequestType type, Object o)
    {
    }


    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg)
    {
    }

    
    public ImageView getManualOpt(){
        return animImage;
    }
    
    public RotateAnimation getAnim(){
        return anim;
    }
    
    /**
     * Replaces the list reference only; the adapter does not call notifyDataSetChanged itself.
     */
    public void setSceneList(List<SceneBoneEntity>  bones){
        this.mSceneList = bones;
    }
    
    public List<SceneBoneEntity>  getSceneList(){
        return mSceneList;
    }
    
    /**
     * The new layout name applies only to rows inflated after the change; recycled rows keep the
     * layout they were built with.
     */
    public void setInflateLayoutStr(String str){
        this.inflateLayoutStr=str;
    }
    
    public String getInflateLayoutStr(){
        return this.inflateLayoutStr;
    }
    
    /**
     * Holds the row's views found at inflation, kept in the row's tag for reuse.
     */
    class ViewHolder
    {
        RelativeLayout mRlItem;    //总的ITEM
        ImageView imageIcon;       // 图片
        TextView  sceneName;       // 情景的名称
        RelativeLayout mRlOpt;            //操作布局， 手动执行与其他操作
        ImageView mIvOtherOpt;            //其他操作
        ImageView mIvManualOpt;           //手动执行
        RelativeLayout mRlTimeDescrop;    //描叙布局
        ImageView mImageTime;      // 定时器图标
        TextView mTvTime;          // 情景的时间
        TextView mTvWeek;          // 情景执行的周期
        TextView mTvStatusDescrop; // 状态
    }
    
}
