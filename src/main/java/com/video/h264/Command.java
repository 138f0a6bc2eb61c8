/*
 * Declares the integer codes of the device network protocol: result codes carried in responses,
 * and the TLV type codes that tag each message or record. Being package-private, it serves only
 * classes in com.video.h264. Most requests pair with a response at the next value, such as login
 * 41 and 42, but several types break that pattern, as noted below.
 */
package com.video.h264;

// 网络包命令类

class Command {

	/**
	 * Result codes are not in numeric order: 6 and 4 are declared last, and 3 and 23 are the only
	 * values from 1 to 24 not used, so check the whole list before picking a new one.
	 */
	static final int _RESPONSECODE_SUCC = 1; //成功
	static final int _RESPONSECODE_USER_PWD_ERROR = 2; //用户名密码错误
	static final int _RESPONSECODE_MAX_USER_ERROR = 5; //最大用户数错误
	static final int _RESPONSECODE_DEVICE_HAS_EXIST = 7; //设备已经存在
	static final int _RESPONSECODE_DEVICE_OVERLOAD = 8; //设备过多
	static final int _RESPONSECODE_INVALID_CHANNLE = 9; //无效通道
	static final int _RESPONSECODE_PROTOCOL_ERROR = 10; //协议错误
	static final int _RESPONSECODE_NOT_START_ENCODE = 11; //没有启动编码
	static final int _RESPONSECODE_TASK_DISPOSE_ERROR = 12; //任务处理错
	static final int _RESPONSECODE_CONFIG_ERROR = 13; //配置错误
	static final int _RESPONSECODE_NOT_SUPPORT_TALK = 14; //不支持双向对讲
	static final int _RESPONSECODE_TIME_ERROR = 15; //系统时间错误
	static final int _RESPONSECODE_OVER_INDEX_ERROR = 16; //超过索引文件最大个数
	static final int _RESPONSECODE_MEMORY_ERROR = 17; //申请内存错误
	static final int _RESPONSECODE_QUERY_ERROR = 18; //查询错误
	static final int _RESPONSECODE_NO_USER_ERROR = 19; //没有此用户
	static final int _RESPONSECODE_NOW_EXITING = 20; //退出中
	static final int _RESPONSECODE_GET_DATA_FAIL = 21; //取数据错误
	static final int _RESPONSECODE_RIGHT_ERROR = 22; //权限错误 
	static final int _RESPONSECODE_NO_VIDEO = 24; //没有视频 
	static final int _RESPONSECODE_DEVICE_OFFLINE = 6; //设备不在线
	static final int _RESPONSECODE_PDA_VERSION_ERROR = 4; //PC控件版本错误 

	//命令
	static final int TLV_T_VERSION_INFO_RSP = 39;
	/**
	 * The version response, 39, sits one below this type, the reverse of the usual
	 * request-then-response order.
	 */
	static final int TLV_T_VERSION_INFO =40;
	static final int TLV_T_LOGIN_REQ =41;
	static final int TLV_T_LOGIN_RSP =42;
	static final int TLV_T_STREAM_DATA_REQ =44;
	static final int TLV_T_STREAM_DATA_RSP =45;
	static final int TLV_T_STOP_STREAM_DATA_REQ =47;
	static final int TLV_T_STOP_STREAM_DATA_RSP =48;
	/**
	 * Its response is 57, declared further down, not 50.
	 */
	static final int TLV_T_KEEP_ALIVE_REQ =49;
	static final int TLV_T_CONTROL_REQ =51;
	static final int TLV_T_CONTROL_RSP =52;
	static final int TLV_T_SWITCH_CHANNEL_REQ =64;
	static final int TLV_T_SWITCH_CHANNEL_RSP =65;
	static final int TLV_T_SUSPEND_CHANNEL_REQ =66;
	static final int TLV_T_SUSPEND_CHANNEL_RSP =67;
	/**
	 * DDNS 75/76 is declared before mobile 72/73 and device 70/71, so declared order is not
	 * numeric order.
	 */
	static final int TLV_T_DDNS_INFO_REQ =75;
	static final int TLV_T_DDNS_INFO_RSP =76;
	static final int TLV_T_MOBILE_INFO_REQ =72;
	static final int TLV_T_MOBILE_INFO_RSP =73;
	static final int TLV_T_DEVICE_INFO =70;
	static final int TLV_T_DEVICE_INFO_RSP =71;
	/**
	 * Media payload types: frame info is 99 and 102, I-frame data 100 and P-frame data 101, with
	 * audio info and audio data at 97 and 98.
	 */
	static final int TLV_T_VIDEO_FRAME_INFO =99;
	static final int TLV_T_VIDEO_IFRAME_DATA =100;
	static final int TLV_T_VIDEO_PFRAME_DATA =101;
	static final int TLV_T_VIDEO_FRAME_INFO_EX =102;
	static final int TLV_T_AUDIO_INFO =97;
	static final int TLV_T_AUDIO_DATA =98;
	static final int TLV_T_KEEP_ALIVE_RSP =57;
	/**
	 * Types 341 to 354 come in request/response pairs, except 345, 348, 349 and the record end
	 * marker 354, which have no partner.
	 */
	static final int TLV_T_ALARM_CONTROL_REQ =341;
	static final int TLV_T_ALARM_CONTROL_RSP =342;
	static final int TLV_T_PTZ_PRESETS_REQ =343;
	static final int TLV_T_PTZ_PRESETS_RSP =344;
	static final int TLV_T_PTZ_PRESET_INFO =345;
	static final int TLV_T_PTZ_TOURS_REQ =346;
	static final int TLV_T_PTZ_TOURS_RSP =347;
	static final int TLV_T_PTZ_TOUR_INFO =348;
	static final int TLV_T_PTZ_TOUR_POINT_INFO =349;
	static final int TLV_T_SWITCH_CHANNEL_GROUP_REQ =350;
	static final int TLV_T_SWITCH_CHANNEL_GROUP_RSP =351;
	static final int TLV_T_CHANNEL_VIDEO_REQ =352;
	static final int TLV_T_CHANNEL_VIDEO_RSP =353;
	static final int TLV_T_RECORD_EOF =354;
	/**
	 * Playback, search, talk and download use 331 to 339; file info 335 sits between the search
	 * pair 333/334 and the play pair 336/337.
	 */
	static final int TLV_T_PLAY_RECORD_REQ =336;
	static final int TLV_T_PLAY_RECORD_RSP =337;
	static final int TLV_T_SEARCH_FILE_REQ =333;
	static final int TLV_T_SEARCH_FILE_RSP =334;
	static final int TLV_T_FILE_INFO =335;
	static final int TLV_T_TALK_REQ =331;
	static final int TLV_T_TALK_RSP =332;
	static final int TLV_T_DOWNLOAD_RECORD_REQ =338;
	static final int TLV_T_DOWNLOAD_RECORD_RSP =339;
	/**
	 * Every configuration set request from 301 to 311 shares the single response 312; the alarm
	 * push set request takes 313.
	 */
	static final int TLV_T_CAMERA_COLOR_CONFIG_SET_REQ =301;
	static final int TLV_T_MOTION_DETECT_CONFIG_SET_REQ =302;
	static final int TLV_T_HIDE_DETECT_CONFIG_SET_REQ =303;
	static final int TLV_T_LOSS_DETECT_CONFIG_SET_REQ =304;
	static final int TLV_T_SENSOR_ALARM_CONFIG_SET_REQ =305;
	static final int TLV_T_RECORD_CONFIG_SET_REQ =306;
	static final int TLV_T_VIDEO_ENCODE_CONFIG_SET_REQ =307;
	static final int TLV_T_AUDIO_ENCODE_CONFIG_SET_REQ =308;
	static final int TLV_T_NETWORK_CONFIG_SET_REQ =309;
	static final int TLV_T_EMAIL_CONFIG_SET_REQ =310;
	static final int TLV_T_SYSTEM_CONFIG_SET_REQ =311;
	static final int TLV_T_CONFIG_SET_RSP =312;
	static final int TLV_T_ALARM_PUSH_SET_REQ =313;
	/**
	 * From 401 to 430, every request is odd and its response is the next even value; the get pairs
	 * up to 424 list the response first.
	 */
	static final int TLV_T_SYSTEM_CONFIG_GET_RSP =422;
	static final int TLV_T_SYSTEM_CONFIG_GET_REQ =421;
	static final int TLV_T_ALARM_PUSH_CONFIG_GET_RSP =424;
	static final int TLV_T_ALARM_PUSH_CONFIG_GET_REQ =423;
	static final int TLV_T_LOCK_REQ =425;
	static final int TLV_T_LOCK_RSP =426;
	static final int TLV_T_AUDIO_SEND_REQ =427;
	static final int TLV_T_AUDIO_SEND_RSP =428;
	static final int TLV_T_ENDAUDIO_REQ =429;
	static final int TLV_T_ENDAUDIO_RSP =430;
	static final int TLV_T_CAMERA_COLOR_CONFIG_GET_RSP =402;
	static final int TLV_T_CAMERA_COLOR_CONFIG_GET_REQ =401;
	static final int TLV_T_MOTION_DETECT_CONFIG_GET_RSP =404;
	static final int TLV_T_MOTION_DETECT_CONFIG_GET_REQ =403;
	static final int TLV_T_HIDE_DETECT_CONFIG_GET_RSP =406;
	static final int TLV_T_HIDE_DETECT_CONFIG_GET_REQ =405;
	static final int TLV_T_LOSS_DETECT_CONFIG_GET_RSP =408;
	static final int TLV_T_LOSS_DETECT_CONFIG_GET_REQ =407;
	static final int TLV_T_SENSOR_ALARM_CONFIG_GET_RSP =410;
	static final int TLV_T_SENSOR_ALARM_CONFIG_GET_REQ =409;
	static final int TLV_T_RECORD_CONFIG_GET_RSP =412;
	static final int TLV_T_RECORD_CONFIG_GET_REQ =411;
	static final int TLV_T_VIDEO_ENCODE_CONFIG_GET_RSP =414;
	static final int TLV_T_VIDEO_ENCODE_CONFIG_GET_REQ =413;
	static final int TLV_T_AUDIO_ENCODE_CONFIG_GET_RSP =416;
	static final int TLV_T_AUDIO_ENCODE_CONFIG_GET_REQ =415;
	static final int TLV_T_NETWORK_CONFIG_GET_RSP =418;
	static final int TLV_T_NETWORK_CONFIG_GET_REQ =417;
	static final int TLV_T_EMAIL_CONFIG_GET_RSP =420;
	static final int TLV_T_EMAIL_CONFIG_GET_REQ =419;
	/**
	 * Stream file types use 199, 200, 203, 213 and 214, outside the ranges above.
	 */
	static final int TLV_T_STREAM_FILE_INFO = 214;
	static final int TLV_T_STREAM_FORMAT_INFO = 203;
	static final int TLV_T_STREAM_FORMAT_INFO2 = 199;
	static final int TLV_T_STREAM_FORMAT_INFO3 = 200;
	/**
	 * 255*256+255 is 65535, the largest value two unsigned bytes can hold.
	 */
	static final int TLV_T_STREAM_FILE_END_INFO = 255*256+255;
	static final int TLV_T_STREAM_FILE_INDEX_INFO = 213;
}
