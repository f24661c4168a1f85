/*
 * Builds one home-screen colour block from its XML attributes: it reads the block type, app type,
 * element types, scene type and cache id, then derives block sizes from the screen width and a
 * margin. getName reads the device cache to set a label, an icon and up to three DeviceTextView
 * slots. getViewByType then picks an IRefreshColorBlock for the block type, or reuses the one
 * cached under the same cacheId, and adds the view it generates. The static getDeviceName picks
 * which device entries a block shows, and switchDeviceStatus flips a device's open state and sends
 * the command. colorBlockMap, textSize and blockHeight are static, so every instance shares them.
 */
package com.h3c.shome.app.common.colorblock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.AirQEntity;
import com.h3c.shome.app.data.entity.AppDevTypeEnum;
import com.h3c.shome.app.data.entity.DJAirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.ISwitchEntity;
import com.h3c.shome.app.data.entity.RLAirconEntity;
import com.h3c.shome.app.data.entity.SingleSwitchCommonEntity;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView.DeviceTemp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 彩色小方块线性布局 
 * 小方块类型：大方块、中方块、小方块
 */
public class ColorBlockLinearLayout extends LinearLayout {
    /**
     * Block kind chosen in getViewByType: 1 big, 2 mid, 3 small, 4 wifi mid. It stays 1 when the
     * attribute is absent.
     */
    private int type = 1;
    private float layoutWidth = 0;
    private float layoutHeight = 0;
    /**
     * App type index. It picks a variant in getViewByType (1 for the aircon big block, 12 for the
     * alarm mid block) and, through DeviceUtils.genAppType, gives the default name and icon.
     */
    private int devAppType;
    /**
     * Comma-separated integer element types. Each part goes through Integer.parseInt, so a
     * non-numeric part throws NumberFormatException.
     */
    private String devEleType;
    private String name;
    private int imgId;
    public DeviceTextView bigBlock1Tv;
    private DeviceTextView bigBlock2Tv;
    private DeviceTextView midBlockTv;
    private boolean isDevice =false;
    private ImageView devImgView;
    private ImageView devImgView2;
    /**
     * Set again by every attribute-based constructor, so all instances share the last value read.
     */
    public static int textSize;
    
    /**
     * Used only when isDevice is false; getName handles the values 0 to 3.
     */
    private int  sceneType; 
    private final Context context;
    
    /**
     * Static cache of block builders keyed by cacheId and shared by every instance. Layouts with
     * the same cacheId, including those left at the default 0, get the first instance's builder.
     * Nothing in this class removes entries.
     */
    public static Map<Integer,IRefreshColorBlock> colorBlockMap = new HashMap<Integer,IRefreshColorBlock>();
    /**
     * Key into colorBlockMap, also used to choose the content description. It defaults to 0 when
     * the attribute is missing.
     */
    private int cacheId;
    private int my_layout_margin;
    private int bigBlockWidth ;
    private int bigBlockHeight ;
    private int midBlockWidth ;
    private int midBlockHeight ;
    private int smallBlockWidth ;
    private int smallBlockHeight ;
    /**
     * Static row height. While it is 0, the constructor makes the big block square and derives the
     * row heights from it.
     */
    public static int blockHeight;

    private Device mainDevice;
    private int temp=0;
    
    /**
     * Device service used to read cached devices and send control commands.
     */
    private DeviceService ds = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);

    
    /**
     * Reads no attributes, builds no child view and leaves every size at 0.
     */
    public ColorBlockLinearLayout(Context context) {
        super(context);
        this.context=context;
    }

    @SuppressLint("NewApi")
	public ColorBlockLinearLayout(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
        this.context=pContext;
        //根据属性添加小方块
        initAttributes(pContext, attrs);
        
        // Pixel sizes come from dimension resources, so they follow the device density.
        textSize = getResources().getDimensionPixelSize(R.dimen.length_14);
        my_layout_margin = getResources().getDimensionPixelSize(R.dimen.length_2);
        
        // Two big blocks fit side by side after four margins. Example: screen 1080, margin 4 gives
        // (1080-16)/2 = 532.
        bigBlockWidth = (AppContext.screenWidth - my_layout_margin*4)/2;
        // Keeps bigBlockWidth - 2*margin even, so the small width (mid - 2*margin)/2 divides
        // exactly. Example: screen 1082 gives 533, and 533-8 = 525 is odd, so the width becomes
        // 532.
        if((bigBlockWidth-my_layout_margin*2)%2 != 0){
        	bigBlockWidth-=1;//用于处理奇数的情况
        }
        // Without a preset row height, the big block is square. Example: 532 wide with margin 4
        // gives mid height (532-8)/2 = 262 and small width (532-8)/2 = 262.
        if(blockHeight == 0){
        	bigBlockHeight = bigBlockWidth;
	        midBlockWidth = bigBlockWidth;
	        midBlockHeight = (bigBlockHeight - my_layout_margin*2)/2;
	        smallBlockWidth = (midBlockWidth - my_layout_margin*2)/2;
	        smallBlockHeight = midBlockHeight;
        }else{
        	// With a preset row height h, the big block is two rows plus two margins tall.
        	// Example: h 200 with margin 4 gives 408.
        	bigBlockHeight = 2*blockHeight +  my_layout_margin*2;
        	 midBlockWidth = bigBlockWidth;
        	 midBlockHeight = blockHeight;
        	 smallBlockWidth = (midBlockWidth - my_layout_margin*2)/2;
 	         smallBlockHeight = midBlockHeight;
        }
        
        // Must run after initAttributes, because the label and icon depend on isDevice, type,
        // sceneType and devAppType.
        getName();//获取名称
        ViewGroup ll = getViewByType();//返回View
        // The view is null when type is not 1 to 4, and then the layout stays empty.
        if(ll!=null){
        	addView(ll);
        }
    }
    
    /**
     * Like the one-argument constructor, it reads no attributes and adds no child.
     */
    public ColorBlockLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
    }
    
    /**
     *  刷新的生成方块方法
     */
    private ViewGroup getViewByType(){
    	// A cache hit reuses the cached builder, whatever type this instance declares; the block
    	// is still generated anew through genBlock.
    	ViewGroup ll = null;
    	IRefreshColorBlock irf = null;
    	//根据cacheid查询缓存
    	if(colorBlockMap.size()>0&&colorBlockMap.get(cacheId)!=null){
    		irf = colorBlockMap.get(cacheId);
    		ll = irf.genBlock();
    	}else{
    		// Each type maps to one builder. An unknown type leaves irf null, so nothing is cached
    		// and null is returned.
    		switch (type) {
    		case 1:
    			// App type 1 gets the aircon big block; every other app type gets the switch big
    			// block.
    			if(devAppType == 1){
    				irf = new BigBlockAircon(bigBlockWidth, bigBlockHeight, devEleType, devAppType, context);
    			}else{
    				irf = new BigBlockSwitch(bigBlockWidth, bigBlockHeight, devEleType, devAppType, context);
    			}
    			
                break;
            case 2:
            	if(devAppType == 12){
            		// The alarm mid block gets its size widened by two margins on each axis, and
            		// it also receives the margin itself.
            		irf = new AlarmMidBlockIT(midBlockWidth+my_layout_margin*2, midBlockHeight+my_layout_margin*2, devEleType, devAppType,context ,my_layout_margin);
            	
            	}else{
            		irf = new MidBlockIT(midBlockWidth, midBlockHeight, devEleType, devAppType, context);
            	}
                break;
            case 3:
            	// isDevice is true only when devEleType is non-empty. A small block with no
            	// element types becomes a scene block built from sceneType.
            	if(isDevice){//设备
            		irf = new SmallBlockIT(context,smallBlockWidth, smallBlockHeight,devEleType,devAppType);
        		}else{
        			irf = new SmallBlockITScene(smallBlockWidth, smallBlockHeight,context,sceneType);
        		}
            	break;
            case 4:
            	
            	irf = new MidBlockWifi(midBlockWidth, midBlockHeight, devEleType, devAppType, context);
            	break;
            }
    		
    		// The builder is cached before its view is generated, so later instances with this
    		// cacheId reuse it.
    		if( irf != null){
    			colorBlockMap.put(cacheId, irf);
    			ll  = irf.genBlock();
    			//根据cacheid设置content desc
    			switch (cacheId) {
        		case 1:
        			ll.setContentDescription("freshair");
        			break;
        			
        		case 2:
        			ll.setContentDescription("floorHeater");
        			break;
        		case 3:
        			ll.setContentDescription("curtain");
        			break;
        		case 5:
        			ll.setContentDescription("wifiSwitch");
        			break;
        		case 6:
        			ll.setContentDescription("routeManage");
        			break;
        		case 8:
        			ll.setContentDescription("scene_1");
        			break;
        		case 9:
        			ll.setContentDescription("scene_2");
        			break;
        		case 10:
        			ll.setContentDescription("scene_3");
        			break;
        		case 11:
        			ll.setContentDescription("scene_4");
        			break;
        		default:
        			break;
        		}
    		}
    	}
        return ll;
    }

    
    /**
     * 初始化属性.到view里取（非代码里实例化时）
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Values are read by index into the ColorBlockLinearLayout styleable: 0 width, 1 height, 2
        // type, 3 element types, 4 app type, 5 scene type, 6 cache id. Reordering the styleable
        // changes what each index reads.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ColorBlockLinearLayout);
        try {
            type = attributes.getInteger(2, 1);
            devAppType = attributes.getInteger(4, 1);
            sceneType = attributes.getInteger(5, 0);
            devEleType = attributes.getString(3);
            layoutWidth = attributes.getDimension(0, 0);
            layoutHeight = attributes.getDimension(1, 0);
            cacheId = attributes.getInteger(6, 0);
            // Any non-empty element type string makes this a device block; otherwise it is treated
            // as a scene.
            if(devEleType!=null&&!"".equals(devEleType)){
        		isDevice = true;
        	}
            
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            attributes.recycle();
        }
    }
    
    /**
     * 生成小方块    小方块是场景或选配图标
     */
    private LinearLayout creatSmallIT(int w,int h){
    	// Vertical block with the icon above and the name below. It reads name and imgId, so
    	// getName must have run first.
    	int blockWidth = w;
        int blockHeight = h;
		
    	LinearLayout ll = new LinearLayout(getContext());
        devImgView = new ImageView(getContext());
        TextView tv = new TextView(getContext());
        
        devImgView.setImageResource(imgId);
        // Scales the icon so that it covers half of its 5/7-height area relative to the drawable's
        // minimum size.
        scaleImgView(devImgView, blockWidth,blockHeight*5/7,imgId,0.5f);
   
        int topMargin = (int) getResources().getDimension(R.dimen.length_73);

        // The height is split 5:2 between icon and text. Example: h 140 gives 100 and 40 px.
        devImgView.setLayoutParams(new LinearLayout.LayoutParams(blockWidth,
        		blockHeight*5/7));
        tv.setLayoutParams(new LinearLayout.LayoutParams(blockWidth,blockHeight*2/7));
        
        tv.setText(name);
        
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
 	    
        tv.setTextColor(Color.WHITE);
        
        ll.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, blockHeight));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(devImgView);
        ll.addView(tv);
    	
        return ll;
    }
    
    
    /**
     * 生成中等小方块 的设备方块
     */
    private LinearLayout creatMidIT(int w,int h){
    	// Horizontal row: icon, a 1 px divider, then midBlockTv. Example: w 532 gives 265 + 1 +
    	// 266 = 532.
    	int blockWidth = w;
        int blockHeight = h;
    	LinearLayout ll = new LinearLayout(getContext());
    	
        devImgView = new ImageView(getContext());
        ImageView iv11 = new ImageView(getContext());
        devImgView.setImageResource(imgId);
        devImgView.setLayoutParams(new LinearLayout.LayoutParams(blockWidth/2-1,
        		blockHeight));
        scaleImgView(devImgView, blockWidth/2-1,blockHeight,imgId,0.5f);
        
        // A text view already set by getName is kept. Otherwise it gets a placeholder with port
        // number -1 and the app type's default name.
        if(midBlockTv == null){
        	midBlockTv = new DeviceTextView(getContext(),-1,formatName(null));
        }
        
        midBlockTv.setLayoutParams(new LinearLayout.LayoutParams(blockWidth/2,
        		blockHeight));
        
        midBlockTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        midBlockTv.setMaxLines(2);
        midBlockTv.setGravity(Gravity.CENTER);
 	    
        midBlockTv.setTextColor(Color.WHITE);
        
        ll.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, blockHeight));
        ll.setOrientation(LinearLayout.HORIZONTAL);
        iv11.setImageResource(R.drawable.main_divider);
        iv11.setLayoutParams(new LinearLayout.LayoutParams(1, blockHeight));


        ll.addView(devImgView);
        ll.addView(iv11);
        ll.addView(midBlockTv);

        return ll;
    }
    
    
    /**
     * 生成中等上下方块 ---大方块
     */
    private LinearLayout creatBigIT(int w,int h){
    	// Vertical block: a mid row of height h/2-1, a 1 px horizontal divider, then a bottom row
    	// of bigBlock1Tv, a 1 px divider and bigBlock2Tv. Example: h 532 gives 265 + 1 + 266.
    	int blockWidth = w;
        int blockHeight = h;
		
    	LinearLayout ll = new LinearLayout(getContext());
    	LinearLayout ll2 = new LinearLayout(getContext());
    	
        ImageView iv11 = new ImageView(getContext());
        ImageView iv22 = new ImageView(getContext());

        iv11.setImageResource(R.drawable.main_divider);
        iv11.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, 1));
        iv22.setImageResource(R.drawable.main_divider);
        // The vertical divider is as tall as the bottom row, h/2.
        iv22.setLayoutParams(new LinearLayout.LayoutParams(1, blockHeight/2));

        // Slots that getName did not fill get placeholders with port -1 and the default app type
        // name.
        if(bigBlock1Tv == null){
        	bigBlock1Tv = new DeviceTextView(getContext(),-1,formatName(null));
        }
        if(bigBlock2Tv == null){
        	bigBlock2Tv = new DeviceTextView(getContext(),-1,formatName(null));
        }
       
        // The first text is 1 px narrower, which leaves room for the 1 px divider: (w/2-1) + 1 +
        // w/2 makes w for an even w.
        bigBlock1Tv.setLayoutParams(new LinearLayout.LayoutParams(blockWidth/2-1,
        		blockHeight/2));
        
        bigBlock1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        bigBlock1Tv.setMaxLines(2);
        bigBlock1Tv.setGravity(Gravity.CENTER);
        bigBlock1Tv.setTextColor(Color.WHITE);
        
        bigBlock2Tv.setLayoutParams(new LinearLayout.LayoutParams(blockWidth/2,
        		blockHeight/2));
        
        bigBlock2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        bigBlock2Tv.setMaxLines(2);
        bigBlock2Tv.setGravity(Gravity.CENTER);
        bigBlock2Tv.setTextColor(Color.WHITE);

        ll.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, blockHeight));
        ll.setOrientation(LinearLayout.VERTICAL);

        //在这里调用上面的方法生成中等方块
        ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // The top row is 1 px shorter to leave room for the 1 px horizontal divider below it.
        ll.addView(creatMidIT(blockWidth,blockHeight/2-1));
        ll.addView(iv11);
        
        ll2.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, blockHeight/2));
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        ll2.addView(bigBlock1Tv);
        ll2.addView(iv22);
        ll2.addView(bigBlock2Tv);

        ll.addView(ll2);

        return ll;
    }
    
    
    /**
     * 生成开关大方块
     */
    private LinearLayout creatBigSwitch(int w,int h){
    	// Builds the same layout as creatBigIT: a mid row, a divider, then two text slots.
    	int blockWidth = w;
        int blockHeight = h;
		
    	LinearLayout ll = new LinearLayout(getContext());
    	LinearLayout ll2 = new LinearLayout(getContext());
    	new LinearLayout(getContext());
    	
        ImageView iv11 = new ImageView(getContext());
        ImageView iv22 = new ImageView(getContext());

        iv11.setImageResource(R.drawable.main_divider);
        iv11.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, 1));
        iv22.setImageResource(R.drawable.main_divider);
        iv22.setLayoutParams(new LinearLayout.LayoutParams(1, blockHeight/2));

        if(bigBlock1Tv == null){
        	bigBlock1Tv = new DeviceTextView(getContext(),-1,formatName(null));
        }
        if(bigBlock2Tv == null){
        	bigBlock2Tv = new DeviceTextView(getContext(),-1,formatName(null));
        }
       
        bigBlock1Tv.setLayoutParams(new LinearLayout.LayoutParams(blockWidth/2-1,
        		blockHeight/2));
        
        bigBlock1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        bigBlock1Tv.setMaxLines(2);
        bigBlock1Tv.setGravity(Gravity.CENTER);
        bigBlock1Tv.setTextColor(Color.WHITE);
        
        bigBlock2Tv.setLayoutParams(new LinearLayout.LayoutParams(blockWidth/2,
        		blockHeight/2));
        
        bigBlock2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        bigBlock2Tv.setMaxLines(2);
        bigBlock2Tv.setGravity(Gravity.CENTER);
        bigBlock2Tv.setTextColor(Color.WHITE);

        ll.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, blockHeight));
        ll.setOrientation(LinearLayout.VERTICAL);

        ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        ll.addView(creatMidIT(blockWidth,blockHeight/2-1));
        ll.addView(iv11);
        
        ll2.setLayoutParams(new LinearLayout.LayoutParams(blockWidth, blockHeight/2));
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        ll2.addView(bigBlock1Tv);
        ll2.addView(iv22);
        ll2.addView(bigBlock2Tv);

        ll.addView(ll2);

        return ll;
    }

    
    /**
     * 根据场景类型或设备类型获取名称和图标
     */
    @SuppressWarnings("rawtypes")
	private void getName(){
    	
    	
		// Scene blocks take a fixed label and icon from sceneType. Any other sceneType leaves name
		// null and imgId 0.
		if(!isDevice){
			if(sceneType == 0){
    			name = "回家";
    			imgId = R.drawable.main_gohome_open;
    		}else if(sceneType == 1){
    			name = "离家";
    			imgId = R.drawable.main_goout_open;
    		}else if(sceneType == 2){
    			name = "安防";
    			imgId = R.drawable.main_protect_open;
    		}else if(sceneType == 3){
    			name = "睡眠";
    			imgId = R.drawable.main_sleep_open;
    		}
		}else{
			if(type!=3){
				
				// Each comma part is parsed and mapped to a device type, and that type's cached
				// devices are gathered.
				String[] strs = devEleType.split(",");
				
		    	// The HashSet drops a device that matches several listed types. Its iteration
		    	// order is unspecified, so which devices fill the slots is not fixed.
		    	Set<Device> set = new HashSet<Device>();
		    	
		    	
		    	for(String str:strs){
		    		set.addAll(ds.getDeviceByTypeFromCache(DeviceUtils.switchInteger(Integer.parseInt(str))));
		    	}
				
		    	int temp = 0;
		    	// The set is never null here; only the empty case falls through to the default
		    	// name.
		    	if(set!=null&&set.size()>0){
		        	 for(Device dev:set ){
				        if(dev.getAttributeStatus()!=null){
				        	// name is cleared for each device, so only a name set for this device
				        	// fills a slot below.
				        	name = null;
				        	//大方块最多三个文字块，中方块一个
				        	if(temp == 3 && type == 1 || temp == 1 && type == 2){
				        		break;
				        	}
				        	 // Only devices with a non-null attribute status get here. Device
				        	 // types without a case leave name null and fill no slot.
				        	 switch (DeviceUtils.switchInteger(dev.getEleType())) {
						        case AIRCON:
						        	Device<AirConEntity> aicon = dev;
						            if (devAppType ==
						            		AppDevTypeEnum.AIRCON.getAppIndex() && 
						            		aicon.getAttributeStatus().getControlRole() == AirConEntity.ContrlRole.AIRCON.getIndex()){
					 					
					 						// For aircons, the app type must match the device's
					 						// control role. Example: a FRESHAIR app type with an
					 						// AIRCON-role device leaves name null.
					 						name = "当前温度:"+aicon.getAttributeStatus().getCurrTemplate()+"℃  \n"+aicon.getEleName();
						            }
						            else if (devAppType ==
						            		AppDevTypeEnum.FRESHAIR.getAppIndex()&&
						            		aicon.getAttributeStatus().getControlRole() == AirConEntity.ContrlRole.FRESHAIR.getIndex()){
						            	name = "新风";
						            	
						            }
						            else if (devAppType ==
						            		AppDevTypeEnum.FLOORHEATING.getAppIndex()&&
						            		aicon.getAttributeStatus().getControlRole() == AirConEntity.ContrlRole.FLOORHEATING.getIndex()){
						            	  	name = "地暖";	
					 				    }
						            
						            break;
						            case ISWITCH:
						            case SOCKET:
						            	// Switches and sockets fill the slots directly from their
						            	// sub-switches and leave name null, so the shared slot
						            	// code below skips them.
						            	List<SingleSwitchCommonEntity> list = ((ISwitchEntity)dev.getAttributeStatus()).getSingleSwitchList();
										if(list == null || list.size() == 0){
											break;
										}
										for(SingleSwitchCommonEntity sa : list){
											
											String eleName;
											// A sub-switch without its own name shows the device's
											// name.
											if(sa.getName()==null||"".equals(sa.getName()))
												{
												eleName = dev.getEleName();
												}
											else
												eleName = sa.getName();
											
												// Slots fill in order: midBlockTv, then bigBlock1Tv,
												// then bigBlock2Tv. Each one keeps the sub-switch's
												// app index so that switchDeviceStatus can match it
												// later.
												if(temp == 0){
													midBlockTv = new DeviceTextView(getContext(),dev.getPortNum(),formatName(eleName),sa.getAppType().getAppIndex());
													temp++;
												}else if(temp == 1){
													bigBlock1Tv = new DeviceTextView(getContext(),dev.getPortNum(),formatName(eleName),sa.getAppType().getAppIndex());
													temp++;
												}
												else if(temp == 2){
													bigBlock2Tv = new DeviceTextView(getContext(),dev.getPortNum(),formatName(eleName),sa.getAppType().getAppIndex());
													temp++;
												}
												
												// The local counter is shared with the outer loop,
												// so a device that fills all three slots ends the
												// search.
												if(temp ==3){
													break;
												}
										}
										break;
						            
						        case AIRQ:
						        	Device<AirQEntity> airq = dev;
						        	name=airq.getAttributeStatus().getCo2()+"(优)";	
			 					break;
			 					case DAJIN_AIRCON:
						        	Device<DJAirConEntity> djaicon = dev;
					            	 name = "当前温度:"+djaicon.getAttributeStatus().getCurrentTemperate()+"℃  \n"+djaicon.getEleName();
			 					    break;
			 					case RILI_AIRCON:
						        	Device<RLAirconEntity> rlaicon = dev;
					            	 name = "当前温度:"+rlaicon.getAttributeStatus().getCurrentTemperate()+","+rlaicon.getEleName();
			 					    break;
								default:
									break;
							}if(name!=null && temp == 0){
								
								// Fills the next free slot with this device's label, using the
								// same order as the switch branch.
								midBlockTv  = new DeviceTextView(getContext(),dev.getPortNum(),formatName(name));
								temp++;
								
							}else if(name!=null && temp == 1){
								
								bigBlock1Tv  = new DeviceTextView(getContext(),dev.getPortNum(),formatName(name));
								temp++;
								
							}
							else if(name!=null && temp == 2){
								
								bigBlock2Tv  = new DeviceTextView(getContext(),dev.getPortNum(),formatName(name));
								temp++;
								
							}
			    			}
			    		}	
		        }else{
		        	//名称为控制端口名称,图片为控制端口默认图标
		        	name = DeviceUtils.genAppType(devAppType).getName();
		        }
    			
    			
    			// The icon resource is looked up from the app type's string form plus the "_DEF"
    			// suffix.
    			imgId = CommonUtils.swDrawableToRId(  DeviceUtils.genAppType(devAppType)+"_DEF");
			}else{//小IT
				//名称为控制端口名称,图片为控制端口默认图标
				name = DeviceUtils.genAppType(devAppType).getName();
				imgId = CommonUtils.swDrawableToRId(  DeviceUtils.genAppType(devAppType)+"_DEF");
			}
		}
    }   
		/**
		 *  长度大于4时从中间切分字符串
		 * @param pname
		 * @return
		 */
		private String formatName(String pname){
			// A null or empty input falls back to the app type's default name.
			String name = pname;
			if(name == null||"".equals(name)){
				name = DeviceUtils.genAppType(devAppType).getName();
			}
			// Longer names are split into two lines at the middle character. Example: "ABCDE"
			// (length 5) splits at index 2 into "AB\nCDE".
			if(name.length()>4){
				
				name = name.substring(0, name.length()/2)+"\n"+name.substring(name.length()/2);
			}
			
			return name;
		}
    

    /**
     * 总图标缩放
     */
    public static void scaleImgView(ImageView iv,int width,int height,int imageid,float percent){
        // Uses the application context's resources, so it works without a view context.
        Resources r = AppContext.applicationContext.getResources();
        Drawable draw = r.getDrawable(imageid); 

        // Each axis scale is the target size divided by the drawable's minimum size, times
        // percent. Example: width 266, minimum width 133 and percent 0.5 give scale 1.0.
        float scalex  = ((float)width/draw.getMinimumWidth())*percent;
        float scaley = ((float)height/draw.getMinimumHeight())*percent;
        iv.setScaleX(scalex);
        iv.setScaleY(scaley);
    }
    
    
    /**
     * TextView that records which device port and sub-switch app type its text belongs to;
     * switchDeviceStatus reads those values back.
     */
    public class DeviceTextView extends TextView{

    	private int portNum ;
    	private String name;
    	private int appIndex;
    	
		/**
		 * This form leaves appIndex at 0, so it matches no sub-switch app index in
		 * switchDeviceStatus unless one is 0.
		 */
		public DeviceTextView(Context context,int portNum ,String name) {
			super(context);
			this.portNum = portNum;
			this.name = name;
			this.setText(name);
		}
		public DeviceTextView(Context context,int portNum ,String name,int appIndex) {
			super(context);
			this.portNum = portNum;
			this.name = name;
			this.appIndex = appIndex;
			this.setText(name);
		}
		public int getPortNum() {
			return portNum;
		}
		public String getName() {
			return name;
		}
		public int getAppIndex() {
			return appIndex;
		}
    }
    
    
    
    
    
	/**
	 * 获取彩色小矩形数据getDeviceName方法
	 * @param maxsize           :最大返回数量
	 * @param devEleType        :设备类型为String
	 * @param devAppType        :应用类型为int
	 * @param ds                :deviceservice
	 * @return List<DeviceTemp> :List<DeviceTemp>类型
	 */

	 public static Collection<DeviceTemp> getDeviceName(int maxsize,String devEleType,int devAppType,DeviceService ds){
		    // Returns at most maxsize entries: first the home-preferred, working entries (only for
		    // the AIRCON and ISWITCH app types), then any other non-zero-status entries, with
		    // labels and work modes filled in from the device cache.
		    List<DeviceTemp> returnList = new ArrayList<DeviceTemp>();
		    
		    // A null or empty type string returns an empty list.
		    if(devEleType!=null&&!"".equals(devEleType)){
		    	String[] strs = devEleType.split(",");//devEleType为String类型
		    	// A List rather than a set, so a type listed twice gives its devices twice.
		    	List<Device> list = new  ArrayList<Device>();
		    	for(String str:strs){//通过字符和deviceservice获取对应类型的设备list
		    		list.addAll(ds.getDeviceByTypeFromCache(DeviceUtils.switchInteger(Integer.valueOf(Integer.parseInt(str)))));
		    	}
          		List<DeviceTemp> devicesList = DeviceUtils.genAppDeviceList(list,devAppType);//返回对应类型的所有设备
		    	if(devicesList!=null&&devicesList.size()>0){
		    		// The limit is the smaller of maxsize and the number of entries. Example:
		    		// maxsize 4 with 2 entries gives 2.
		    		int localMaxSize = maxsize;
		    		if(devicesList.size()<localMaxSize){//注意最大容器的数量和实际控件多少，取小者为最大值
		    			localMaxSize = devicesList.size();
		    		}
					// The first pass runs only for the aircon and switch app types.
					if(devAppType ==
		            		AppDevTypeEnum.AIRCON.getAppIndex()||devAppType ==AppDevTypeEnum.ISWITCH.getAppIndex()){//系列１，提取首页中展示的设备
					
						for(DeviceTemp devTemp:devicesList){
							// Entry selection: the preference key is "appIndex-portNum", and the
							// entry must be flagged in preferences and have a work status of
							// exactly 1.
							if(CommonUtils.getBoolPrefer(devTemp.eleTypeTemp.getAppIndex()+"-"+devTemp.elePortNumTemp)
								&&devTemp.workStatusTemp ==1){//控制端口状态 主页展示
								localMaxSize--;
							if(devTemp.eleTypeTemp.getDteIndex() ==DeviceTypeEnum.AIRCON.getIndex()){
								Device<AirConEntity>  aicon = ds.getDeviceFromCatche(devTemp.elePortNumTemp);
			 					 
			 					// Both passes store "temperature,name" for all three air-conditioner
			 					// kinds (BigBlockAircon splits it at the comma).
			 					devTemp.eleNameTemp = aicon.getAttributeStatus().getCurrTemplate()+","+aicon.getEleName();
			 					devTemp.setWorkMode(aicon.getAttributeStatus().getWorkMode());/*设置工作模式*/
								}else if(devTemp.eleTypeTemp.getDteIndex() ==DeviceTypeEnum.DAJIN_AIRCON.getIndex()){
									Device<DJAirConEntity>  aicon = ds.getDeviceFromCatche(devTemp.elePortNumTemp);
				 					devTemp.eleNameTemp = aicon.getAttributeStatus().getCurrentTemperate()+","+aicon.getEleName();
				 					devTemp.setWorkMode(aicon.getAttributeStatus().getAirConditionMode());/*设置工作模式*/
								}else if(devTemp.eleTypeTemp.getDteIndex() ==DeviceTypeEnum.RILI_AIRCON.getIndex()){
									Device<RLAirconEntity>  aicon = ds.getDeviceFromCatche(devTemp.elePortNumTemp);
				 					devTemp.eleNameTemp = aicon.getAttributeStatus().getCurrentTemperate()+","+aicon.getEleName();
				 					devTemp.setWorkMode(aicon.getAttributeStatus().getAirConditionMode());/*设置工作模式*/
								}
							// The same object is added here, which lets the second pass's contains
							// check skip it.
							returnList.add(devTemp);
							}
							// Checked after every entry, so the method returns as soon as the
							// limit is used up.
							if(localMaxSize==0){
								return returnList;
							}
						}
					}	
					//系列2、补充其余开启的设备
			    			for(int i = 0;i<devicesList.size();i++){
			    				// Second pass: any non-zero work status qualifies. It runs whether
			    				// or not the first pass ran.
			    				DeviceTemp dev = devicesList.get(i);
						        if(dev.workStatusTemp !=0&&!returnList.contains(dev)){
						        	localMaxSize--;
						        	 switch (DeviceUtils.switchInteger(dev.eleTypeTemp.getDteIndex())) {
								        case AIRCON:
								        	Device<AirConEntity> aicon = ds.getDeviceFromCatche(dev.elePortNumTemp);
								            if (devAppType ==
								            		AppDevTypeEnum.AIRCON.getAppIndex() && 
								            		aicon.getAttributeStatus().getControlRole() == AirConEntity.ContrlRole.AIRCON.getIndex()){
							 					
							 						dev.eleNameTemp = aicon.getAttributeStatus().getCurrTemplate()+","+aicon.getEleName();
							 						dev.setWorkMode(aicon.getAttributeStatus().getWorkMode());/*设置工作模式*/									
							            }
							            else if (devAppType ==
							            		AppDevTypeEnum.FRESHAIR.getAppIndex()&&
							            		aicon.getAttributeStatus().getControlRole() == AirConEntity.ContrlRole.FRESHAIR.getIndex()){
						 					dev.eleNameTemp = "新风";
							            }
				 					    else if (devAppType ==
							            		AppDevTypeEnum.FLOORHEATING.getAppIndex()&&
							            		aicon.getAttributeStatus().getControlRole() == AirConEntity.ContrlRole.FLOORHEATING.getIndex()){
							            	dev.eleNameTemp = "地暖";
					 				    }
				 					    break;
								        case DAJIN_AIRCON:
								        	Device<DJAirConEntity> djaicon = ds.getDeviceFromCatche(dev.elePortNumTemp);
								        	dev.eleNameTemp = djaicon.getAttributeStatus().getCurrentTemperate()+","+djaicon.getEleName();
	 					 					dev.setWorkMode(djaicon.getAttributeStatus().getAirConditionMode());/*设置工作模式*/
				 					    break;
								        case RILI_AIRCON:
								        	Device<RLAirconEntity> rlaicon = ds.getDeviceFromCatche(dev.elePortNumTemp);
								        	dev.eleNameTemp = rlaicon.getAttributeStatus().getCurrentTemperate()+","+rlaicon.getEleName();
	 					 					dev.setWorkMode(rlaicon.getAttributeStatus().getAirConditionMode());/*设置工作模式*/
				 					    break;
								        // The cached curtain is fetched but not used; the label is
								        // fixed.
								        case CURTAIN:
								        	ds.getDeviceFromCatche(dev.elePortNumTemp);
						 				    dev.eleNameTemp = "窗帘";
					 					    break;
								            
								        // Shows the CO2 reading followed by a fixed suffix.
								        case AIRQ:
								        	Device<AirQEntity> airq = ds.getDeviceFromCatche(dev.elePortNumTemp);
				 					 	    dev.eleNameTemp = airq.getAttributeStatus().getCo2()+"(优)";	
				 					    break;
								        default:
								        	break;
						        	 }
						    			// Entries are added even when no case changed their label,
						    			// so they keep the name from genAppDeviceList.
						    			returnList.add(dev);
					    			if(localMaxSize==0){
					        	 				return returnList;
						        }
		    		
		        		}	
			    	}
		    	} 
		    }
		    
	    		// Reached when fewer entries qualify than the limit allows.
	    		return returnList;
	 
		  }
	 


	/**
	 * Flips the open state of the device behind midBlockTv and sends the new state through the
	 * device service.
	 */
	private void switchDeviceStatus(DeviceTextView dtv,int portNum){
		
		// The device is looked up by midBlockTv's port number. A device missing from the cache, or
		// with no status, is left alone.
		Device  device = ds.getDeviceFromCatche(midBlockTv.getPortNum());
		if(device!=null){
			if(device.getAttributeStatus()!=null){
				switch (DeviceUtils.switchInteger(device.getEleType())) {
				   
			        case AIRCON:
					        	Device<AirConEntity> aicon = device;
					        	AirConEntity ace=  aicon.getAttributeStatus();
			            		// Any status other than OPEN is treated as closed, so it becomes
			            		// OPEN.
			            		if(ace.getWorkStatus()==AirConEntity.WorkStatus.OPEN.getIndex()){
			            			ace.setWorkStatus(AirConEntity.WorkStatus.CLOSE.getIndex());
			            		}else{
			            			ace.setWorkStatus(AirConEntity.WorkStatus.OPEN.getIndex());
			            		}
			            		
			            		ds.sendCtlCommand(device);
			            	break;
			        case ISWITCH:
			            	List<SingleSwitchCommonEntity> list = ((ISwitchEntity)device.getAttributeStatus()).getSingleSwitchList();
							if(list == null || list.size() == 0){
								break;
							}
							for(SingleSwitchCommonEntity sa : list){
								// Only sub-switches whose app type index equals the text view's
								// appIndex are toggled. Each match sends its own command.
								if(sa.getAppType().getAppIndex()==dtv.getAppIndex()){
									if(sa.getStatus()==ISwitchEntity.Status.OPEN.getIndex()){
										((ISwitchEntity)(device.getAttributeStatus())).setSwitchStatusbyAppType
										(DeviceUtils.getSwitchIndex(sa.getAppType()), ISwitchEntity.Status.CLOSE);
									}else{
										((ISwitchEntity)(device.getAttributeStatus())).setSwitchStatusbyAppType
										(DeviceUtils.getSwitchIndex(sa.getAppType()), ISwitchEntity.Status.OPEN);
									}
									
									ds.sendCtlCommand(device);
								}
							}
							break;
					default:
						break;
				}
			}
		}
		
		
	}
		
	    
}
