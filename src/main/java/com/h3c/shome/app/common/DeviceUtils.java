/*
 * Static helpers that turn gateway device-type integers into DeviceTypeEnum and AppDevTypeEnum
 * values, parse a device-list JSON string into typed Device objects, and build the DeviceTemp rows
 * used by device and scene lists. getDeviceList reads each appliance's eleType, asks getTypeToken
 * for the matching Device<entity> type and lets Gson fill the object. The list builders then
 * classify each device through genAppType and isAppTypeDev, split switches and sockets into one
 * row per key, and fall back to the type's enum name when a device has no name. No state is kept
 * between calls, so the methods can be called in any order.
 */
package com.h3c.shome.app.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.data.entity.APLightEntity;
import com.h3c.shome.app.data.entity.AccessControlEntity;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.AirQEntity;
import com.h3c.shome.app.data.entity.AlarmPostEntity;
import com.h3c.shome.app.data.entity.AppDevTypeEnum;
import com.h3c.shome.app.data.entity.AutoCurtainEntity;
import com.h3c.shome.app.data.entity.CapwapConnEntity;
import com.h3c.shome.app.data.entity.CurtainEntity;
import com.h3c.shome.app.data.entity.DJAirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.DimmerEntity;
import com.h3c.shome.app.data.entity.ElectroScalEntity;
import com.h3c.shome.app.data.entity.EsphygmonEntity;
import com.h3c.shome.app.data.entity.HumiTureEntity;
import com.h3c.shome.app.data.entity.HydrovalveEntity;
import com.h3c.shome.app.data.entity.ISwitchEntity;
import com.h3c.shome.app.data.entity.InternetEntity;
import com.h3c.shome.app.data.entity.LedColorLightEntity;
import com.h3c.shome.app.data.entity.LightSensorEntity;
import com.h3c.shome.app.data.entity.PM25Entity;
import com.h3c.shome.app.data.entity.RLAirconEntity;
import com.h3c.shome.app.data.entity.RebootGwEntity;
import com.h3c.shome.app.data.entity.RouteUpdateEntity;
import com.h3c.shome.app.data.entity.RouteVersionEntity;
import com.h3c.shome.app.data.entity.SingleSwitchCommonEntity;
import com.h3c.shome.app.data.entity.SixSwitchEntity;
import com.h3c.shome.app.data.entity.UpDownRateEntity;
import com.h3c.shome.app.data.entity.WifiApTimerEntity;
import com.h3c.shome.app.data.entity.WifiConfigEntity;
import com.h3c.shome.app.data.entity.WifiRepeaterEntity;
import com.h3c.shome.app.data.entity.WifiSSIDEntity;
import com.h3c.shome.app.data.entity.WifiSignalEntity;
import com.h3c.shome.app.data.entity.WiredRepeaterEntity;
import com.h3c.shome.app.data.entity.WirelessSLAlarm;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView.DeviceTemp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * Holds only static methods and no fields.
 */
public class DeviceUtils {
    
    /**
     * Linear scan over DeviceTypeEnum; the boxed eleType is unboxed for the comparison with
     * getIndex, so the null check must come first.
     */
    public static DeviceTypeEnum switchInteger(Integer eleType) {
        
        if (null != eleType) {
            for (DeviceTypeEnum dte : DeviceTypeEnum.values()) {
                if (dte.getIndex() == eleType) {
                    return dte;
                }
            }
            // A non-null type that matches no constant also yields null, so callers get null for
            // both a missing and an unknown type.
            return null;
        } else {
            return null;
        }
    }
    
    /**
     * True only for the three air-conditioner kinds and the LED colour light; every other type,
     * including unknown integers, gives false.
     */
    public static boolean hasPageType(int eleType){
    	if(eleType == DeviceTypeEnum.AIRCON.getIndex() || eleType == DeviceTypeEnum.DAJIN_AIRCON.getIndex() || eleType == DeviceTypeEnum.RILI_AIRCON.getIndex() || eleType == DeviceTypeEnum.LEDCOLORLIGHT.getIndex()){
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * The same six alarm types that isAlarm accepts, plus VIRTUALSWITCH.
     */
    public static boolean isOnlySwitch(int eleType){
    	
    	if(DeviceTypeEnum.RED.getIndex() == eleType || DeviceTypeEnum.WSLW.getIndex() == eleType 
    		|| DeviceTypeEnum.DOORWIN.getIndex() == eleType || DeviceTypeEnum.LEAKAGE.getIndex() == eleType
    		|| DeviceTypeEnum.SMOKE.getIndex() == eleType || DeviceTypeEnum.GAS.getIndex() == eleType || DeviceTypeEnum.VIRTUALSWITCH.getIndex() == eleType){
    		
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Matches the list in isOnlySwitch minus VIRTUALSWITCH, so a virtual switch counts as
     * switch-only but not as an alarm.
     */
    public static boolean isAlarm(int eleType){
    	
    	if(DeviceTypeEnum.RED.getIndex() == eleType || DeviceTypeEnum.WSLW.getIndex() == eleType 
        		|| DeviceTypeEnum.DOORWIN.getIndex() == eleType || DeviceTypeEnum.LEAKAGE.getIndex() == eleType
        		|| DeviceTypeEnum.SMOKE.getIndex() == eleType || DeviceTypeEnum.GAS.getIndex() == eleType){
        		
        		return true;
        	}
    	return false;
    }
    
    public static boolean isDetector(int eleType){
    	// True only for the air-quality, PM2.5 and temperature-humidity types.
    	if(DeviceTypeEnum.AIRQ.getIndex() == eleType || DeviceTypeEnum.PM25.getIndex() == eleType
    		|| DeviceTypeEnum.HUMITURE.getIndex() == eleType){
    		return true;
    	}
    	
    	return false;
    }
    
    
    /*
     * 通过元件类型加载APP显示类型
     */
	public static AppDevTypeEnum genAppTypeByEleType(int type) {
		// Returns the first constant whose device-type index equals type, in declaration order; if
		// several constants share that index, the later ones are never returned here.
		for (AppDevTypeEnum adte : AppDevTypeEnum.values()) {
			if (adte.getDteIndex() == type) {
				return adte;
			}
		}

		// An unmatched type falls back to ALL rather than null, so callers can switch on the
		// result.
		return AppDevTypeEnum.ALL;

	}

	public static AppDevTypeEnum genAppType(int index) {
		// Same scan as genAppTypeByEleType but keyed on the app-side index; an unknown index also
		// yields ALL.
		for (AppDevTypeEnum adte : AppDevTypeEnum.values()) {
			if (adte.getAppIndex() == index) {
				return adte;
			}
		}

		return AppDevTypeEnum.ALL;

	}
    
    /**
     * A null device or a negative eleType gives ALL. An air conditioner is refined by its control
     * role: floor heating or fresh air get their own app types, and any other role, or no
     * attribute status at all, stays AIRCON. Every other type goes through genAppTypeByEleType.
     */
    @SuppressWarnings("unchecked")
    public static AppDevTypeEnum genAppType(Device device) {
        
        if (null == device || device.getEleType().intValue() < 0) {
            return AppDevTypeEnum.ALL;
        } else {
            DeviceTypeEnum dte = DeviceUtils.switchInteger(device.getEleType());
            switch (dte) {
                case AIRCON:
                	// Unchecked assignment from the raw Device; it relies on getDeviceList having
                	// parsed AIRCON devices with an AirConEntity payload.
                	Device<AirConEntity> airCon = device;
                	AirConEntity airConEntity = airCon.getAttributeStatus();
                    AppDevTypeEnum adteRet;
                    if (null != airConEntity) {
                        if (airConEntity.getControlRole() == AirConEntity.ContrlRole.FLOORHEATING.getIndex()) {
                            adteRet = AppDevTypeEnum.FLOORHEATING;
                        } else if (airConEntity.getControlRole() == AirConEntity.ContrlRole.FRESHAIR.getIndex()) {
                            adteRet = AppDevTypeEnum.FRESHAIR;
                        } else {
                            adteRet = AppDevTypeEnum.AIRCON;
                        }
                    } else {
                        adteRet = AppDevTypeEnum.AIRCON;
                    }
                    return adteRet;
                default:
                    return DeviceUtils.genAppTypeByEleType(device.getEleType());
            }
        }
    }
    
    /**
     * Collects every app type mapped to the given device type, in declaration order; the list is
     * empty when none match.
     */
    public static List<AppDevTypeEnum> getApptypebyDeviceType(DeviceTypeEnum deviceTypeEnum){
    	List<AppDevTypeEnum> list =new ArrayList<AppDevTypeEnum>();
    	
    	AppDevTypeEnum[] ats = AppDevTypeEnum.values();
    	for(AppDevTypeEnum at :ats){
    		if(at.getDteIndex() == deviceTypeEnum.getIndex()){
    			list.add(at);
    		}
    	}
    	return list;
    	
    }
    
    /**
     * Steps through the four switch keys: null gives the first key, first gives second, second
     * gives third, and the fourth key or any other value gives null, which ends the sequence.
     */
    public static AppDevTypeEnum getNextIswitchTypeEnum(AppDevTypeEnum aEnum){
    	return aEnum == null ? AppDevTypeEnum.SWITCHKEY1ST : 
    		aEnum == AppDevTypeEnum.SWITCHKEY1ST ? AppDevTypeEnum.SWITCHKEY2ND : 
    		aEnum == AppDevTypeEnum.SWITCHKEY2ND ? AppDevTypeEnum.SWITCHKEY3RD : 
    		aEnum == AppDevTypeEnum.SWITCHKEY3RD ? AppDevTypeEnum.SWITCHKEY4TH : null;
    } 
    
    /**
     * Maps the four key app types to positions 0 to 3; any other app type also gives 0, the same
     * as the first key.
     */
    public static int getSwitchIndex(AppDevTypeEnum aEnum){
    	int index = 0;
    	switch(aEnum){
    	case SWITCHKEY1ST:
    		index = 0;
    		break;
    	case SWITCHKEY2ND:
    		index = 1;
    		break;
    	case SWITCHKEY3RD:
    		index = 2;
    		break;
    	case SWITCHKEY4TH:
    		index = 3;
    		break;
    	default:
    		break;
    	}
    	return index;
    }
    
    /**
     * Picks the Gson generic type for a Device whose payload class depends on eleType. Several
     * integers share a payload class, for example 1, 2, 3 and 4 all use AirConEntity. An integer
     * with no case, such as 27 or 1017, returns null.
     */
    public static Type getTypeToken(int eleType){
    	
    	Type resultType = null;
    	
    	switch(eleType){
    	
    	case 1:
    		// Each anonymous TypeToken subclass keeps the full generic type, Device<AirConEntity>
    		// here, so Gson can build the payload as that class instead of a map.
    		resultType = new TypeToken<Device<AirConEntity>>() {}.getType();
    		break;
		case 2:
			resultType = new TypeToken<Device<AirConEntity>>() {}.getType();
			break;
		case 3:
			resultType = new TypeToken<Device<AirConEntity>>() {}.getType();
			break;
		case 4:
			resultType = new TypeToken<Device<AirConEntity>>() {}.getType();
			break;
		case 5:
			resultType = new TypeToken<Device<CurtainEntity>>() {}.getType();
			break;
		case 6:
			resultType = new TypeToken<Device<AirQEntity>>() {}.getType();
			break;
		case 7:
			resultType = new TypeToken<Device<AlarmPostEntity>>() {}.getType();
			break;
		case 8:
			resultType = new TypeToken<Device<ISwitchEntity>>() {}.getType();
			break;
		case 9:
			resultType = new TypeToken<Device<WirelessSLAlarm>>() {}.getType();
			break;
		case 10:
			resultType = new TypeToken<Device<AlarmPostEntity>>() {}.getType();
			break;
		case 11:
			resultType = new TypeToken<Device<SixSwitchEntity>>() {}.getType();
			break;
		case 12:
			resultType = new TypeToken<Device<AutoCurtainEntity>>() {}.getType();
			break;
		case 13:
			resultType = new TypeToken<Device<ISwitchEntity>>() {}.getType();
			break;
		case 14:
			resultType = new TypeToken<Device<AlarmPostEntity>>() {}.getType();
			break;
		case 15:
			resultType = new TypeToken<Device<AlarmPostEntity>>() {}.getType();
			break;
		case 16:
			resultType = new TypeToken<Device<PM25Entity>>() {}.getType();
			break;
		case 17:
			resultType = new TypeToken<Device<HumiTureEntity>>() {}.getType();
			break;
		case 18:
			resultType = new TypeToken<Device<AlarmPostEntity>>() {}.getType();
			break;
		case 19:
			resultType = new TypeToken<Device<AlarmPostEntity>>() {}.getType();
			break;
		case 20:
			resultType = new TypeToken<Device<AlarmPostEntity>>() {}.getType();
			break;
		case 21:
			resultType = new TypeToken<Device<AlarmPostEntity>>() {}.getType();
			break;
		case 22:
			resultType = new TypeToken<Device<EsphygmonEntity>>() {}.getType();
			break;
		case 23:
			resultType = new TypeToken<Device<LightSensorEntity>>() {}.getType();
			break;
		case 24:
			resultType = new TypeToken<Device<DimmerEntity>>() {}.getType();
			break;
		case 25:
			resultType = new TypeToken<Device<LedColorLightEntity>>() {}.getType();
			break;
		case 26:
			resultType = new TypeToken<Device<ElectroScalEntity>>() {}.getType();
			break;
		case 28:
			resultType = new TypeToken<Device<DJAirConEntity>>() {}.getType();
			break;
        case 30:
			resultType = new TypeToken<Device<HydrovalveEntity>>() {}.getType();
			break;
		case 31:
			resultType = new TypeToken<Device<RLAirconEntity>>() {}.getType();
			break;
    	case 1001:
    		resultType = new TypeToken<Device<WifiConfigEntity>>() {}.getType();
    		break;
    	case 1002:
    		resultType = new TypeToken<Device<UpDownRateEntity>>() {}.getType();
    		break;
    	case 1003:
    		resultType = new TypeToken<Device<RouteUpdateEntity>>() {}.getType();
    		break;
    	case 1004:
    		resultType = new TypeToken<Device<RouteVersionEntity>>() {}.getType();
    		break;
    	case 1005:
    		resultType = new TypeToken<Device<WifiSignalEntity>>() {}.getType();
    		break;
    	case 1006:
    		resultType = new TypeToken<Device<AccessControlEntity>>() {}.getType();
    		break;
    	case 1007:
    		resultType = new TypeToken<Device<WifiApTimerEntity>>() {}.getType();
    		break;
    	case 1008:
    		resultType = new TypeToken<Device<WifiApTimerEntity>>() {}.getType();
    		break;
    	case 1009:
    		resultType = new TypeToken<Device<WifiRepeaterEntity>>() {}.getType();
    		break;
    	case 1010:
    		resultType = new TypeToken<Device<APLightEntity>>() {}.getType();
    		break;
    	case 1011:
    		resultType = new TypeToken<Device<InternetEntity>>() {}.getType();
    		break;
    	case 1012:
    		resultType = new TypeToken<Device<WifiSSIDEntity>>() {}.getType();
    		break;
    	case 1013:
    		resultType = new TypeToken<Device<APLightEntity>>() {}.getType();
    		break;
    	case 1014:
    		resultType = new TypeToken<Device<WifiApTimerEntity>>() {}.getType();
    		break;
    	case 1015:
    		resultType = new TypeToken<Device<CapwapConnEntity>>() {}.getType();
    		break;
    	case 1016:
    		resultType = new TypeToken<Device<WiredRepeaterEntity>>() {}.getType();
    		break;
    	case 1018:
    		resultType = new TypeToken<Device<RebootGwEntity>>() {}.getType();
    		break;
    	default:
    		
    		break;
    	}
    	

    	return resultType;
    	
    }
    
    
    /*
     * @param json 获取到的设备列表json字串
     * @return 设备列表对象
     */
    public static DeviceList getDeviceList(String json){
    	
    	// A null string gives a null result; any other string, even one that fails to parse, gives
    	// a non-null DeviceList with an empty appliance list and retCode and forwardType left
    	// unset.
    	DeviceList devList ;
    	
    	if(json == null){
    		devList = null;
    	}else{
    		devList = new DeviceList();
    		
    		devList.setAppliances(new ArrayList<Device>());
    		
    		JsonParser jp = new JsonParser();
    		
    		JsonElement je = null;
    		// A parse failure is only logged; je stays null and every later step is skipped
    		// through the null checks.
    		try{
    			je = jp.parse(json);
    		}catch(Exception e){
    			KJLoger.debug("----json not can parse: "+json);
    		}
    		JsonObject jo = null;
    		// A top-level array or primitive is ignored the same way as unparseable text.
    		if (je != null && je.isJsonObject()) {
    			jo = je.getAsJsonObject();
            }
    		
    		Set<Map.Entry<String, JsonElement>> set = null;
    		if(jo != null){
    			set = jo.entrySet(); 
    		}
    		Iterator<Map.Entry<String, JsonElement>> it = null;
    		if(set != null){
    			it = set.iterator();
    		} 
    		
    		while(it != null && it.hasNext()){
    			Map.Entry<String, JsonElement> entry = it.next();
    			
    			// A retCode or forwardType that is not a number is logged and skipped, and the
    			// loop still reads the remaining keys such as appliances.
    			try{
    				
    				if("retCode".equals(entry.getKey())){
        				devList.setRetCode(entry.getValue().getAsInt());
        			}
        			if("forwardType".equals(entry.getKey())){
        				devList.setForwardType(entry.getValue().getAsInt());
        			}
    			}catch(Exception e){
    				KJLoger.debug("----json is wrong : forwardType or retCode");
    			}
    			
    			
    			
    			if("appliances".equals(entry.getKey())){
    				if(entry.getValue() != null && entry.getValue().isJsonArray()){
    					JsonArray appliances = entry.getValue().getAsJsonArray();
    					for(int i=0; i< appliances.size(); i++){
    						
    						JsonObject applianceObj = null;
    						Iterator<Map.Entry<String, JsonElement>> applianceIt = null;
    						
    						// Array elements that are not objects are skipped.
    						if(appliances.get(i).isJsonObject()){
    							applianceObj = appliances.get(i).getAsJsonObject();
    						}
    						
    						if(applianceObj != null){
    							applianceIt = applianceObj.entrySet().iterator();
    						}
    						
    						while(applianceIt != null && applianceIt.hasNext()){
    							Map.Entry<String, JsonElement> eleEntry = applianceIt.next();
    							
    							// The appliance's keys are scanned only to find eleType; the whole
    							// appliance object is then parsed with the type that eleType
    							// selects.
    							if(!"eleType".equals(eleEntry.getKey())){
    								continue;
    							} 
    							Device obj ;
    							try{
    								// For example an appliance with eleType 5 is parsed as
    								// Device<CurtainEntity>. Any exception from this parse is
    								// caught below, so one bad appliance is logged and dropped
    								// without stopping the rest.
    								obj = GsonUtil.getInstance().fromJson(appliances.get(i), getTypeToken(eleEntry.getValue().getAsInt()));
    								
    								// Devices that parsed without an attribute status are not
    								// added.
    								if(obj != null && obj.getAttributeStatus() != null && !"".equals(obj.getAttributeStatus())){
    									devList.getAppliances().add(obj);
    								}
    							}catch(Exception e){
    								
    								KJLoger.debug("----json is wrong "+e);
    								
    							}
    							
    								
    							// Stops after the first eleType key, so each appliance is parsed
    							// at most once.
    							break;
    							
    						}
    							
    					}
    				}
    			}
    			
    			
    		}
    	}
    	
    	return devList;
    }
    
    
    /**
     * A null device, or one without attribute status, never matches. The requested app index
     * decides the test: AIRCON accepts the plain, DAJIN and RILI air conditioners, FLOORHEATING
     * and FRESHAIR need an exact match, and any other index, including unknown ones that map to
     * ALL, accepts the device.
     */
    @SuppressWarnings("unchecked")
    public static boolean isAppTypeDev(Device device, int appTypeIndex) {
        if (null == device || null == device.getAttributeStatus()) {
            return false;
        } else {
            switch (DeviceUtils.genAppType(appTypeIndex)) {
                case AIRCON:
                    if (DeviceUtils.genAppType(device) == AppDevTypeEnum.AIRCON || DeviceUtils.genAppType(device) == AppDevTypeEnum.DAJIN_AIRCON || DeviceUtils.genAppType(device) == AppDevTypeEnum.RILI_AIRCON) {
                        return true;
                    } else {
                        return false;
                    }
                case FLOORHEATING:
                    if (DeviceUtils.genAppType(device) == AppDevTypeEnum.FLOORHEATING) {
                        return true;
                    } else {
                        return false;
                    }
                case FRESHAIR:
                    if (DeviceUtils.genAppType(device) == AppDevTypeEnum.FRESHAIR) {
                        return true;
                    } else {
                        return false;
                    }
                default:
                    return true;
            }
        }
    }
    
    /**
     * Copies each device through its own clone into a HashSet, so devices equal under Device's
     * equals and hashCode collapse into one and the input order is not kept. Null or empty input
     * gives an empty set, never null.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Collection<Device> cloneDeviceSet(Collection<Device> set) {
        Set<Device> cloneSet = new HashSet<Device>();
        
        if (null != set && set.size() > 0) {
            for (Device dev : set) {
                cloneSet.add((Device) dev.clone());
            }
        }
        
        return cloneSet;
    }
    
    /**
     * Same per-device cloning as cloneDeviceSet, but into an ArrayList, which keeps input order
     * and duplicates.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Device> cloneDeviceList(Collection<Device> devices) {
        List<Device> cloneList = new ArrayList<Device>();
        
        if (null != devices && devices.size() > 0) {
            for (Device dev : devices) {
                cloneList.add((Device) dev.clone());
            }
        }
        
        return cloneList;
    }
    
	/*
	 * 生成APP设备列表
	 */
	@SuppressWarnings("unchecked")
	public static List<DeviceTemp> genAppDeviceList(Collection<Device> devices, int devAppType) {
		// Builds the rows of the device list; devAppType 0 keeps every device, otherwise
		// isAppTypeDev filters. Null or empty input returns an empty list.
		List<DeviceTemp> list = new ArrayList<AdapterDeviceListView.DeviceTemp>();
		if (null == devices || devices.size() == 0) {

		} else {
			for (Device device : devices) {
				if (devAppType == 0 || isAppTypeDev(device, devAppType)) {
					String devName;
					// With no name the type's enum name is used; types 28 and 31 append their unit
					// number, so a type name "X" with unit number 2 becomes "X-2".
					if (null == device.getEleName() || "".equals(device.getEleName())) {
						DeviceTypeEnum dteEn = switchInteger(device.getEleType());

						// 大金空调
						if (28 == device.getEleType()) {
							Device<DJAirConEntity> djAirConEntity = device;
							// Dereferences the attribute status, so an unnamed device of type 28
							// needs a parsed DJAirConEntity payload.
							devName = dteEn.getName() + "-" + djAirConEntity.getAttributeStatus().getInnerMachineNum();
						}
						else if (31 == device.getEleType()) {
							Device<RLAirconEntity> rlAirConEntity = device;
							devName = dteEn.getName() + "-" + rlAirConEntity.getAttributeStatus().getMachineNumber();
						} else {
							devName = dteEn.getName();
						}
					} else {
						devName = device.getEleName();
					}
					// Switches and sockets are split into one row per key, each with that key's
					// own app type; an unnamed key takes the name built above.
					if(device.getEleType() == DeviceTypeEnum.ISWITCH.getIndex() || device.getEleType() == DeviceTypeEnum.SOCKET.getIndex()){
						ISwitchEntity iswEnti = (ISwitchEntity) device.getAttributeStatus();
						List<SingleSwitchCommonEntity> singleSwitchlist = iswEnti.getSingleSwitchList();
						// The device-level name is kept aside so that unnamed keys after a named
						// one fall back to it rather than to the previous key's name.
						String deviceName = devName;
						for(SingleSwitchCommonEntity sa :singleSwitchlist){
							if(sa.getName() != null && !"".equals(sa.getName())){
								devName = sa.getName();
							}else{
								devName = deviceName; 
							}
							// Every key row shares the device's port number but carries the key's
							// own app type; the last argument is 1 when the device is online, else
							// 0.
							DeviceTemp dt = new DeviceTemp(sa.getAppType(), device.getPortNum(), devName, device.isDevOnline() ? 1 : 0);
							list.add(dt);
						}
					}else {
						// Non-switch devices give exactly one row, typed by genAppType.
						DeviceTemp dt = new DeviceTemp(genAppType(device), device.getPortNum(), devName, device.isDevOnline() ? 1 : 0);
						list.add(dt);
					}
				}
			}
		}

		return list;
	}
	
	@SuppressWarnings("unchecked")
    public static List<DeviceTemp> genSceneDeviceList(Collection<Device> devices) {
        // Builds scene rows with the same naming rules as genAppDeviceList but without any
        // app-type filter, and every row is marked 1 whatever the device's online state.
        List<DeviceTemp> list = new ArrayList<AdapterDeviceListView.DeviceTemp>();
        if (null == devices || devices.size() == 0) {

        } else {
            for (Device device : devices) {
            	String devName;
					if (null == device.getEleName() || "".equals(device.getEleName())) {
						DeviceTypeEnum dteEn = switchInteger(device.getEleType());

						// 大金空调
						if (28 == device.getEleType()) {
							Device<DJAirConEntity> djAirConEntity = device;
							devName = dteEn.getName() + "-" + djAirConEntity.getAttributeStatus().getInnerMachineNum();
						}
						else if (31 == device.getEleType()) {
							Device<RLAirconEntity> rlAirConEntity = device;
							devName = dteEn.getName() + "-" + rlAirConEntity.getAttributeStatus().getMachineNumber();
						} else {
							devName = dteEn.getName();
						}
					} else {
						devName = device.getEleName();
					}
				
				// Multi-key switches and sockets give one entry per key, named by the key or else
				// by the name built above.
				if(device.getEleType() == DeviceTypeEnum.ISWITCH.getIndex() || device.getEleType() == DeviceTypeEnum.SOCKET.getIndex()){
					ISwitchEntity iswEnti = (ISwitchEntity) device.getAttributeStatus();
					List<SingleSwitchCommonEntity> singleSwitchlist = iswEnti.getSingleSwitchList();
					String deviceName = devName;
					// curSetNum is a bit mask over the keys; for example 5, binary 101, keeps keys
					// 0 and 2 and drops key 1.
					int curSetNum = iswEnti.getCurSetNum();
					for(int i=0; i < singleSwitchlist.size(); i++){
						SingleSwitchCommonEntity sa = singleSwitchlist.get(i);
						// a zero mask selects every key, otherwise bit i selects key i
						if(curSetNum == 0 || (((curSetNum >> i) & 1) != 0)){
							if(sa.getName() != null && !"".equals(sa.getName())){
								devName = sa.getName();
							}else{
								devName = deviceName; 
							}
							// The status argument is fixed at 1 here, unlike genAppDeviceList,
							// which passes the online state.
							DeviceTemp dt = new DeviceTemp(sa.getAppType(), device.getPortNum(), devName, 1);
							list.add(dt);
						}
					}
				}else {
					// A non-switch device always gives one row, since there are no keys to select.
					DeviceTemp dt = new DeviceTemp(genAppType(device), device.getPortNum(), devName, 1);
					list.add(dt);
				}
            }
        }

        return list;
    }
	
	public static AdapterDeviceListView.DeviceTemp genWiFiDev(DeviceService ds) {
	    // Returns null when the service's cache holds no WIFI_STATE device.
	    Device<WifiConfigEntity> dev = ds.getRouteFromCache(DeviceTypeEnum.WIFI_STATE);
    	
    	if (null == dev) {
    	    return null;
    	} else {
    	    // The status flag is inverted from the control value: a control value of 1 gives 0,
    	    // and any other value gives 1.
    	    return new DeviceTemp(DeviceUtils.genAppType(dev), dev.getPortNum(), "WiFi开关", dev.getAttributeStatus().getWifiStatusCtrl() == 1 ? 0 : 1);
    	}
	}
}
