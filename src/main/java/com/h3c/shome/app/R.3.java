package com.h3c.shome.app;

public final class R {
	public static final class dimen {
		public static final int textsize_6 = 2131231325;
		public static final int textsize_7 = 2131231326;
		public static final int textsize_8 = 2131231327;
		public static final int textsize_9 = 2131231328;
	}
	public static final class drawable {
		public static final int about_app = 2130837504;
		/**
		 * 关于     设备
		 */
		public static final int about_device = 2130837505;
		public static final int aboutlogo_logo = 2130837506;
		public static final int access_iphone = 2130837507;
		public static final int action_item_btn = 2130837508;
		public static final int action_item_selected = 2130837509;
		public static final int add_device = 2130837510;
		public static final int aircon_auto_c = 2130837511;
		public static final int aircon_auto_o = 2130837512;
		public static final int aircon_def = 2130837513;
		public static final int aircon_deh_c = 2130837514;
		public static final int aircon_deh_o = 2130837515;
		public static final int aircon_gif1 = 2130837516;
		public static final int aircon_gif2 = 2130837517;
		public static final int aircon_gif3 = 2130837518;
		public static final int aircon_gif4 = 2130837519;
		/**
		 * 空调图标
		 */
		public static final int aircon_home_def = 2130837520;
		/**
		 * off-line状态,设备置灰
		 */
		public static final int aircon_offline_def = 2130837521;
		/**
		 * 开关
		 */
		public static final int aircon_onoff_button = 2130837522;
		/**
		 * 开关打开
		 */
		public static final int aircon_open = 2130837523;
		public static final int aircon_select_point = 2130837524;
		public static final int aircon_snow_c = 2130837525;
		public static final int aircon_snow_o = 2130837526;
		public static final int aircon_speed_normal_btn1 = 2130837527;
		public static final int aircon_speed_normal_btn2 = 2130837528;
		public static final int aircon_speed_normal_btn3 = 2130837529;
		public static final int aircon_speed_normal_btn4 = 2130837530;
		public static final int aircon_speed_normal_btn5 = 2130837531;
		public static final int aircon_speed_pressed_btn1 = 2130837532;
		public static final int aircon_speed_pressed_btn2 = 2130837533;
		public static final int aircon_speed_pressed_btn3 = 2130837534;
		public static final int aircon_speed_pressed_btn4 = 2130837535;
		public static final int aircon_speed_pressed_btn5 = 2130837536;
		public static final int aircon_sun_c = 2130837537;
		public static final int aircon_sun_o = 2130837538;
		public static final int aircon_temperature_icon = 2130837539;
		public static final int aircon_ventilate_c = 2130837540;
		public static final int aircon_ventilate_o = 2130837541;
		public static final int aircon_white = 2130837542;
		public static final int aircon_windhor_c = 2130837543;
		public static final int aircon_windhor_o = 2130837544;
		public static final int aircon_windver_c = 2130837545;
		public static final int aircon_windver_o = 2130837546;
		public static final int aircon_windwing_c = 2130837547;
		public static final int aircon_windwing_o = 2130837548;
		public static final int airq_def = 2130837549;
		public static final int airq_offline_def = 2130837550;
		public static final int alarm_doorwin = 2130837551;
		public static final int alarm_gas = 2130837552;
		public static final int alarm_leakage = 2130837553;
		public static final int alarm_red = 2130837554;
		/**
		 * 包含告警消息标记的搜索按钮
		 */
		public static final int alarm_search_mark = 2130837555;
		public static final int alarm_set = 2130837556;
		public static final int alarm_smoke = 2130837557;
		/**
		 * 存在告警消息标记的消息图标
		 */
		public static final int alarmmsg_mark = 2130837558;
		/**
		 * 复选框 check box
		 */
		public static final int alarmsetting_check_style = 2130837559;
		/**
		 * 告警信息界面 编辑状态 未选中形状
		 */
		public static final int alarmsetting_notselected = 2130837560;
		/**
		 * 告警信息界面 编辑状态 选中形状
		 */
		public static final int alarmsetting_selected = 2130837561;
		public static final int alert_bg_white = 2130837562;
		public static final int all_def = 2130837563;
		public static final int arrow_down = 2130837564;
		public static final int arrow_up = 2130837565;
		public static final int back_black = 2130837566;
		public static final int back_white = 2130837567;
		public static final int bar_dn = 2130837568;
		public static final int bar_up = 2130837569;
		/**
		 * 空调背景
		 */
		public static final int bg_aircon = 2130837570;
		/**
		 * 背景色
		 */
		public static final int bg_color = 2130837967;
		public static final int bg_user = 2130837571;
		public static final int bg_welcome = 2130837572;
		public static final int bgcolor = 2130837951;
		/**
		 * 黑色
		 */
		public static final int black = 2130837947;
		public static final int black1 = 2130837956;
		public static final int black2 = 2130837957;
		/**
		 * 蓝色
		 */
		public static final int blue1 = 2130837954;
		public static final int blue2 = 2130837955;
		/**
		 * 绑定按钮
		 */
		public static final int btn_bind_start = 2130837573;
		/**
		 * blue color
		 */
		public static final int btn_blue = 2130837574;
		public static final int btn_blue_short = 2130837575;
		public static final int btn_border_blue = 2130837576;
		public static final int btn_curtain_style = 2130837577;
		/**
		 * 删除按钮样式
		 */
		public static final int btn_delete_style = 2130837578;
		/**
		 * gray color
		 */
		public static final int btn_gray = 2130837579;
		public static final int btn_gray_short = 2130837580;
		/**
		 * 按钮颜色
		 */
		public static final int btn_normal = 2130837960;
		/**
		 * 按钮颜色1
		 */
		public static final int btn_normal1 = 2130837968;
		/**
		 * 按钮颜色2
		 */
		public static final int btn_normal2 = 2130837969;
		public static final int btn_press = 2130837961;
		public static final int btn_sc_light = 2130837581;
		public static final int btn_sc_wifi = 2130837582;
		public static final int btn_select_style = 2130837583;
		public static final int btn_style_1 = 2130837584;
		public static final int btn_style_2 = 2130837585;
		public static final int btn_style_five_focused = 2130837586;
		public static final int btn_style_five_normal = 2130837587;
		public static final int btn_style_five_pressed = 2130837588;
		/**
		 * white color
		 */
		public static final int btn_white = 2130837589;
		public static final int buttonstyle_white = 2130837590;
		public static final int c_off = 2130837591;
		public static final int c_on = 2130837592;
		public static final int cancel = 2130837593;
		public static final int c2 = 2130837971;
		public static final int c2_a = 2130837972;
		public static final int chart_color_blue = 2130837973;
		public static final int chart_color_green = 2130837970;
		public static final int chart_color_yellow = 2130837974;
		public static final int check_box_style2 = 2130837594;
		public static final int check_box_style3 = 2130837595;
		public static final int check_box_style4 = 2130837596;
		public static final int cloudy = 2130837597;
		public static final int confirm = 2130837598;
		public static final int curtain_btn_check = 2130837599;
		/**
		 * 窗帘正在检查按钮样式
		 */
		public static final int curtain_btn_checking = 2130837600;
		public static final int curtain_close = 2130837601;
		/**
		 * 窗帘图标
		 */
		public static final int curtain_def = 2130837602;
		/**
		 * 窗帘图标
		 */
		public static final int curtain_home_def = 2130837603;
		public static final int curtain_main = 2130837604;
		public static final int curtain_offline_def = 2130837605;
		/**
		 * 窗帘开
		 */
		public static final int curtain_open = 2130837606;
		/**
		 * 窗帘背景图
		 */
		public static final int curtain_perbg = 2130837607;
		public static final int curtain_stop = 2130837608;
		public static final int curtain_white = 2130837609;
		/**
		 * 删除设备按钮
		 */
		public static final int d_delete_btn = 2130837610;
		public static final int d_title = 2130837977;
		public static final int dajin_aircon_def = 2130837611;
		public static final int dajin_aircon_offline_def = 2130837612;
		/**
		 * 深黑色
		 */
		public static final int darkblack = 2130837948;
		/**
		 * 灰色
		 */
		public static final int darkgray = 2130837946;
		public static final int delete_blue = 2130837613;
		/**
		 * 删除按钮选中
		 */
		public static final int delete_selected = 2130837614;
		/**
		 * 删除按钮未选中
		 */
		public static final int delete_unselected = 2130837615;
		public static final int delete_white = 2130837616;
		public static final int device_blind_background_big = 2130837617;
		public static final int device_blind_close = 2130837618;
		public static final int device_close = 2130837619;
		public static final int device_d_light_big = 2130837620;
		public static final int device_normal = 2130837621;
		public static final int device_selected = 2130837622;
		public static final int device_unonline = 2130837623;
		public static final int dialog_shape_btn_blue = 2130837624;
		/**
		 * 有标题的对话框按钮，灰色按钮
		 */
		public static final int dialog_shape_btn_gray = 2130837625;
		public static final int dimmer_bright = 2130837626;
		public static final int dimmer_dark = 2130837627;
		public static final int dimmer_def = 2130837628;
		public static final int divider_bg = 2130837629;
		public static final int doorbell_def = 2130837630;
		public static final int doorwin_def = 2130837631;
		public static final int doorwin_offline_def = 2130837632;
		public static final int draw_main_top_blue = 2130837984;
		public static final int edit_input = 2130837633;
		public static final int electroscale_def = 2130837634;
		public static final int esphygmon_def = 2130837635;
		public static final int floorheating_def = 2130837636;
		public static final int floorheating_home_def = 2130837637;
		public static final int floorheating_main = 2130837638;
		public static final int floorheating_white = 2130837639;
		public static final int folder = 2130837640;
		/**
		 * 动画
		 */
		public static final int frame_animation = 2130837641;
		/**
		 * 新风设备 图标
		 */
		public static final int freshair_def = 2130837642;
		/**
		 * 新风设备 图标
		 */
		public static final int freshair_home_def = 2130837643;
		/**
		 * 新风设备 主页面背景
		 */
		public static final int freshair_main = 2130837644;
		public static final int freshair_white = 2130837645;
		public static final int gas_def = 2130837646;
		public static final int gas_offline_def = 2130837647;
		public static final int gatelock_def = 2130837648;
		/**
		 * 手势密码 back 按钮
		 */
		public static final int gesture_back = 2130837649;
		/**
		 * 手势密码 选中状态的圆形按钮
		 */
		public static final int gesture_node_highlighted = 2130837650;
		/**
		 * 手势密码 正常状态的圆形按钮
		 */
		public static final int gesture_node_normal = 2130837651;
		public static final int go_gray = 2130837652;
		public static final int guide1 = 2130837653;
		/**
		 * 引导页第二页
		 */
		public static final int guide2 = 2130837654;
		/**
		 * 引导页第三页
		 */
		public static final int guide3 = 2130837655;
		/**
		 * 引导页第四页
		 */
		public static final int guide4 = 2130837656;
		/**
		 * 导航页开始按钮
		 */
		public static final int guide_button = 2130837657;
		/**
		 * 引导页第一页
		 */
		public static final int guide_icon1 = 2130837658;
		/**
		 * 引导页第二页
		 */
		public static final int guide_icon2 = 2130837659;
		/**
		 * 引导页第三页
		 */
		public static final int guide_icon3 = 2130837660;
		/**
		 * 引导页第四页
		 */
		public static final int guide_icon4 = 2130837661;
		public static final int h3c_logo = 2130837662;
		public static final int help1 = 2130837663;
		public static final int help2 = 2130837664;
		public static final int help3 = 2130837665;
		public static final int help4 = 2130837666;
		public static final int help5 = 2130837667;
		public static final int help6 = 2130837668;
		public static final int help7 = 2130837669;
		public static final int help8 = 2130837670;
		public static final int help9 = 2130837671;
		public static final int home_normal = 2130837672;
		public static final int home_selected = 2130837673;
		public static final int homepage_cold = 2130837674;
		public static final int homepage_top = 2130837675;
		public static final int homepage_warm = 2130837676;
		public static final int homepage_warnbg = 2130837677;
		public static final int homepage_warning = 2130837678;
		/**
		 * 温湿度图标
		 */
		public static final int humiture_def = 2130837679;
		public static final int humiture_offline_def = 2130837680;
		/**
		 * 水阀设备 图标
		 */
		public static final int hydrovalve_def = 2130837681;
		/**
		 * 水阀设备 图标
		 */
		public static final int hydrovalve_offline_def = 2130837682;
		public static final int i_list_body = 2130837683;
		public static final int i_login_btn = 2130837982;
		/**
		 * 用户登录输入框样式
		 */
		public static final int i_login_input = 2130837684;
		/**
		 * 图标
		 */
		public static final int ic_launcher = 2130837685;
		public static final int input_blue = 2130837686;
		public static final int iswitch1key_def = 2130837687;
		public static final int iswitch2key_def = 2130837688;
		public static final int iswitch3key_def = 2130837689;
		public static final int iswitch_def = 2130837690;
		public static final int iswitch_home_def = 2130837691;
		public static final int iswitch_main = 2130837692;
		public static final int iswitch_offline_def = 2130837693;
		public static final int iswitch_open = 2130837694;
		public static final int iswitch_white = 2130837695;
		/**
		 * item背景色
		 */
		public static final int item_blue = 2130837964;
		public static final int item_pressed = 2130837975;
		public static final int lamp_bg = 2130837696;
		public static final int leakage_def = 2130837697;
		public static final int leakage_offline_def = 2130837698;
		public static final int led_off_red_tips = 2130837699;
		public static final int led_on_red_tips = 2130837700;
		/**
		 * 彩灯设备显示图标
		 */
		public static final int ledcolorlight_def = 2130837701;
		/**
		 * 彩灯设备显示图标
		 */
		public static final int ledcolorlight_offline_def = 2130837702;
		/**
		 * 彩灯 tip 标题
		 */
		public static final int ledlight_title = 2130837703;
		/**
		 * 灯图标
		 */
		public static final int light_def = 2130837704;
		public static final int light_offline_def = 2130837705;
		/**
		 * 淡色
		 */
		public static final int lightblue = 2130837953;
		public static final int lightgray = 2130837945;
		public static final int lightsensor_def = 2130837706;
		public static final int lightsensor_offline_def = 2130837707;
		public static final int loading_progress = 2130837708;
		/**
		 * 登录按钮颜色
		 */
		public static final int login_btn_color = 2130837976;
		public static final int login_edit_normal = 2130837709;
		public static final int login_edit_pressed = 2130837710;
		/**
		 * 图标
		 */
		public static final int logo = 2130837711;
		/**
		 * 欢迎界面图标
		 */
		public static final int logo_welcome = 2130837712;
		public static final int logout = 2130837713;
		public static final int magic_b1_bind = 2130837714;
		/**
		 * 魔方设备显示图标
		 */
		public static final int magic_b1_def = 2130837715;
		/**
		 * 魔方设备显示图标
		 */
		public static final int magic_b1_notbind = 2130837716;
		/**
		 * 魔方设备显示图标
		 */
		public static final int magic_b1_offline = 2130837717;
		public static final int magic_f1_bind = 2130837718;
		/**
		 * 魔方设备显示图标
		 */
		public static final int magic_f1_def = 2130837719;
		/**
		 * 魔方设备显示图标
		 */
		public static final int magic_f1_notbind = 2130837720;
		/**
		 * 魔方设备显示图标
		 */
		public static final int magic_f1_offline = 2130837721;
		/**
		 * 魔方设备显示图标
		 */
		public static final int magic_r2p_def = 2130837722;
		public static final int magic_r2plus_notbind = 2130837723;
		public static final int magic_r2plus_offline = 2130837724;
		/**
		 * 魔方设备显示图标
		 */
		public static final int magic_r2pluspro_notbind = 2130837725;
		/**
		 * 魔方设备显示图标
		 */
		public static final int magic_r2pluspro_offline = 2130837726;
		/**
		 * 魔方设备显示图标 r2plus
		 */
		public static final int magic_r2pp_def = 2130837727;
		public static final int main_divider = 2130837983;
		/**
		 * 主页面回家开关图标 关
		 */
		public static final int main_gohome_close = 2130837728;
		public static final int main_gohome_open = 2130837729;
		/**
		 * 主页面外出开关图标 关
		 */
		public static final int main_goout_close = 2130837730;
		/**
		 * 主页面外出开关图标 开
		 */
		public static final int main_goout_open = 2130837731;
		/**
		 * 主页面广义布防开关图标 关
		 */
		public static final int main_protect_close = 2130837732;
		/**
		 * 主页面广义布防开关 开
		 */
		public static final int main_protect_open = 2130837733;
		/**
		 * 主页面设置按钮
		 */
		public static final int main_set = 2130837734;
		/**
		 * 主页面睡眠开关图标 关
		 */
		public static final int main_sleep_close = 2130837735;
		/**
		 * 主页面睡眠开关图标 开
		 */
		public static final int main_sleep_open = 2130837736;
		public static final int main_switch_btn = 2130837737;
		/**
		 * 主页面图标 关
		 */
		public static final int main_switch_close = 2130837738;
		/**
		 * 主页面图标 开
		 */
		public static final int main_switch_open = 2130837739;
		/**
		 * 主页面无线开关图标 关
		 */
		public static final int main_wifi_close = 2130837740;
		/**
		 * 主页面无线开关图标 开
		 */
		public static final int main_wifi_open = 2130837741;
		public static final int main_wslw_right_cornner = 2130837742;
		public static final int manage_more = 2130837743;
		public static final int managerbtn = 2130837744;
		public static final int mm_title_back_focused = 2130837745;
		public static final int mm_title_back_normal = 2130837746;
		public static final int mm_title_back_pressed = 2130837747;
		/**
		 * 有新消息
		 */
		public static final int new_msg = 2130837748;
		public static final int orange = 2130837965;
		/**
		 * 橘红色
		 */
		public static final int orange_red = 2130837966;
		/**
		 * 设置
		 */
		public static final int other_set = 2130837749;
		public static final int password = 2130837750;
		public static final int phone = 2130837751;
		public static final int piccolor = 2130837752;
		public static final int pm25_def = 2130837753;
		public static final int pm25_offline_def = 2130837754;
		public static final int point_cover_color = 2130837963;
		public static final int popup = 2130837755;
		public static final int popup_bottom_bar = 2130837756;
		public static final int process_1_0 = 2130837757;
		public static final int process_1_1 = 2130837758;
		public static final int process_1_10 = 2130837759;
		public static final int process_1_11 = 2130837760;
		public static final int process_1_12 = 2130837761;
		public static final int process_1_13 = 2130837762;
		public static final int process_1_14 = 2130837763;
		public static final int process_1_15 = 2130837764;
		public static final int process_1_16 = 2130837765;
		public static final int process_1_17 = 2130837766;
		public static final int process_1_18 = 2130837767;
		public static final int process_1_19 = 2130837768;
		public static final int process_1_2 = 2130837769;
		public static final int process_1_20 = 2130837770;
		public static final int process_1_21 = 2130837771;
		public static final int process_1_22 = 2130837772;
		public static final int process_1_23 = 2130837773;
		public static final int process_1_24 = 2130837774;
		public static final int process_1_3 = 2130837775;
		public static final int process_1_4 = 2130837776;
		public static final int process_1_5 = 2130837777;
		public static final int process_1_6 = 2130837778;
		public static final int process_1_7 = 2130837779;
		public static final int process_1_8 = 2130837780;
		public static final int process_1_9 = 2130837781;
		public static final int progress_1 = 2130837782;
		public static final int progress_2 = 2130837783;
		public static final int progress_3 = 2130837784;
		public static final int progress_4 = 2130837785;
		public static final int progress_5 = 2130837786;
		public static final int progress_6 = 2130837787;
		public static final int progress_7 = 2130837788;
		public static final int progress_8 = 2130837789;
		/**
		 * 下拉刷新 按钮
		 */
		public static final int pullrefresh_loading_btn = 2130837790;
		/**
		 * 下拉刷新 按钮
		 */
		public static final int pullrefresh_pulldown_btn = 2130837791;
		/**
		 * 下拉刷新 按钮
		 */
		public static final int pullrefresh_refresh_btn = 2130837792;
		/**
		 * 密码开关button 不可见状态
		 */
		public static final int pwd_invisibility = 2130837793;
		/**
		 * 密码开关button 可见状态
		 */
		public static final int pwd_visibility = 2130837794;
		public static final int radiobutton_bg_selected = 2130837795;
		public static final int rain = 2130837796;
		public static final int rectangle_shape_black = 2130837797;
		public static final int rectangle_shape_white = 2130837798;
		public static final int red = 2130837952;
		public static final int red_def = 2130837799;
		public static final int red_offline_def = 2130837800;
		public static final int route_do_button = 2130837801;
		public static final int route_undo_button = 2130837802;
		public static final int router_bad = 2130837803;
		public static final int router_bind = 2130837804;
		public static final int router_close = 2130837805;
		/**
		 * 路由器图标
		 */
		public static final int router_def = 2130837806;
		public static final int router_good = 2130837807;
		public static final int router_notbind = 2130837808;
		public static final int router_offline = 2130837809;
		public static final int routersetting_acusericon = 2130837810;
		/**
		 * 高级设置
		 */
		public static final int routersetting_advancedset = 2130837811;
		public static final int routersetting_aplighticon = 2130837812;
		public static final int routersetting_arrows = 2130837813;
		public static final int routersetting_backcontrol = 2130837814;
		/**
		 * 蓝色背景图
		 */
		public static final int routersetting_bg_blue = 2130837815;
		/**
		 * logo图标
		 */
		public static final int routersetting_bg_logo = 2130837816;
		public static final int routersetting_bg_water1 = 2130837817;
		public static final int routersetting_bg_water2 = 2130837818;
		/**
		 * 切换路由器
		 */
		public static final int routersetting_change_router = 2130837819;
		public static final int routersetting_circlebtn = 2130837820;
		public static final int routersetting_clock_button = 2130837821;
		public static final int routersetting_connectuser = 2130837822;
		public static final int routersetting_ie_button = 2130837823;
		public static final int routersetting_interneticon = 2130837824;
		public static final int routersetting_iv_backcontrol = 2130837989;
		public static final int routersetting_iv_lightcontrol = 2130837990;
		public static final int routersetting_iv_netmanage = 2130837987;
		public static final int routersetting_iv_reboot = 2130837991;
		public static final int routersetting_iv_timer = 2130837988;
		public static final int routersetting_iv_wifisetting = 2130837986;
		public static final int routersetting_led_button = 2130837825;
		public static final int routersetting_light_normal_button = 2130837826;
		public static final int routersetting_light_selected_button = 2130837827;
		public static final int routersetting_lightcontrol = 2130837828;
		public static final int routersetting_netmanage = 2130837829;
		/**
		 * 个人信息
		 */
		public static final int routersetting_profile = 2130837830;
		public static final int routersetting_repter_lockicon = 2130837831;
		public static final int routersetting_repter_wifiicon = 2130837832;
		public static final int routersetting_setting_button = 2130837833;
		public static final int routersetting_setting_button_new = 2130837834;
		public static final int routersetting_timeicon = 2130837835;
		public static final int routersetting_timer = 2130837836;
		public static final int routersetting_title_blue = 2130837985;
		public static final int routersetting_user_button = 2130837837;
		public static final int routersetting_wifi_button = 2130837838;
		public static final int routersetting_wifi_normal_button = 2130837839;
		public static final int routersetting_wifi_selected_button = 2130837840;
		/**
		 * wifi
		 */
		public static final int routersetting_wifisetting = 2130837841;
		/**
		 * wifi管理
		 */
		public static final int routersetting_wifisetting_icon = 2130837842;
		public static final int scene_add_button = 2130837843;
		public static final int scene_apply_rotate = 2130837844;
		public static final int scene_button_normal = 2130837845;
		public static final int scene_choose_button_normal = 2130837846;
		public static final int scene_choose_button_selected = 2130837847;
		public static final int scene_delete_butto_litter = 2130837848;
		public static final int scene_down_button_litter = 2130837849;
		public static final int scene_hand_button_normal = 2130837850;
		public static final int scene_hand_button_selected = 2130837851;
		public static final int scene_head_icon_litter = 2130837852;
		public static final int scene_normal = 2130837853;
		public static final int scene_plus_button_litter = 2130837854;
		public static final int scene_right_button_litter = 2130837855;
		public static final int scene_selected = 2130837856;
		public static final int scene_sleep_icon = 2130837857;
		public static final int scene_smoke_icon = 2130837858;
		public static final int scene_statue_button_normal = 2130837859;
		public static final int scene_statue_button_selected = 2130837860;
		public static final int scene_time_button_normal = 2130837861;
		public static final int scene_time_button_selected = 2130837862;
		public static final int scene_time_icon = 2130837863;
		public static final int scene_wet_icon = 2130837864;
		public static final int search = 2130837865;
		public static final int search_bg = 2130837866;
		public static final int search_logo = 2130837867;
		public static final int search_rotate = 2130837868;
		public static final int searched_dev = 2130837869;
		public static final int seek_circle = 2130837870;
		public static final int seek_thumb_dimmer = 2130837871;
		public static final int seek_thumb_time = 2130837872;
		public static final int seekbar_back = 2130837873;
		public static final int seekbar_backg = 2130837874;
		public static final int seekbar_btn = 2130837875;
		public static final int seekbar_horizontal = 2130837876;
	}
}
