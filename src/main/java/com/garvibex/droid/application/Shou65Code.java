/*
 * Collects the app's integer codes in one interface: local service ids, broadcast ids, a
 * notification id, request and result codes, image kinds, and ids for each server API call. Values
 * are grouped in numeric ranges, and most groups name the base of their range in a comment above
 * them. Other classes read the codes as Shou65Code.NAME; ApiUserUnLikeUser, for one, passes
 * API_USER_UNLIKE_USER to its Api superclass together with a Handler.
 */
package com.garvibex.droid.application;

/**
 * Interface fields are implicitly public, static and final, so the API_ constants written without
 * modifiers are as public and constant as those that spell the modifiers out, and an implementing
 * class can use the names unqualified.
 */
public interface Shou65Code {
	
	// 标准服务 [1000 开始]
	public static final int STAND_LOCATE = 1001;
	/**
	 * Service codes run upward from 1001 in declaration order, so the next unused value in this
	 * range is 1008.
	 */
	public static final int STAND_SPLASH_COUNT_DOWN = 1002;
	public static final int STAND_HIDE_SIDE_BAR = 1003;
	public static final int STAND_CAPTCHA_SEND_COOL_DOWN = 1004;
	public static final int STAND_BANNER_SWITCH = 1005;
	public static final int STAND_IMAGE_BLUR = 1006;
	public static final int STAND_SPLASH_COUNT_DOWN_2 = 1007;
	
	// 全局广播 [3000 开始]
	public static final int BROADCAST_LOGIN_STATE_CHANGE = 3001;
	public static final int BROADCAST_PROFILE_CHANGE = 3002;
	public static final int BROADCAST_HX_STATE_CHANGE = 3003;
	public static final int BROADCAST_HAS_UPDATE = 3004;
	
	// 通知管理 [2000 开始]
	public static final int NOTIFICATION_MESSAGE = 2001;
	
	// 跳回请求 [4000 开始]
	
	public static final int REQUEST_LOCATION = 4001;
	public static final int REQUEST_LOCATION_INDEX = 4002;
	public static final int REQUEST_LOCATION_BAR = 4003;
	
	/**
	 * Request codes are grouped by tens: location 4001 to 4003, register 4010 to 4012, login 4020
	 * to 4022, area code 4030, image 4041 to 4043, and binding 4051 and 4052, so each ten still
	 * has unused numbers.
	 */
	public static final int REQUEST_REGISTER = 4010;
	public static final int REQUEST_REGISTER_PROFILE = 4011;
	public static final int REQUEST_REGISTER_TAG = 4012;
	
	public static final int REQUEST_LOGIN = 4020;
	public static final int REQUEST_LOGIN_MAIL = 4021;
	public static final int REQUEST_LOGIN_MOBILE = 4022;
	
	public static final int REQUEST_AREA_CODE = 4030;
	
	public static final int REQUEST_IMAGE_ALBUM = 4041;
	public static final int REQUEST_IMAGE_CAMERA = 4042;
	public static final int REQUEST_IMAGE_CROP = 4043;
	
	public static final int REQUEST_BIND_PHONE = 4051;
	public static final int REQUEST_BIND_EMAIL = 4052;
	
	// 跳回结果 [5000 开始]
	public static final int RESULT_OK = 5001;
	/**
	 * These result codes differ from Android's Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so
	 * a result set with one of them has to be tested against these names, not the platform ones.
	 */
	public static final int RESULT_CANCEL = 5002;
	
	// Images相关
	public static final int IMAGE_SPLASH = 6001;
	/**
	 * Image kinds run 6001 to 6005, and this group has no base noted.
	 */
	public static final int IMAGE_AD = 6002;
	public static final int IMAGE_AVATAR = 6003;
	public static final int IMAGE_BACKGROUND = 6004;
	public static final int IMAGE_ATTACH = 6005;
	
	// Auth相关 [8400 开始]
	static final int API_AUTH_SEND = 8400; // 邮件验证码发送
	/**
	 * Like the person codes at 8500, auth codes begin at their round base 8400, whereas the index,
	 * init, locate, bar, search and about groups begin one above theirs, for example 8301.
	 */
	static final int API_AUTH_MAIL_LOGIN = 8401; // 邮件登录
	static final int API_AUTH_MOBILE_LOGIN = 8402; // 手机登录
	static final int API_AUTH_WEIBO_LOGIN = 8403; // 微博登录
	static final int API_AUTH_QQ_LOGIN = 8404; // QQ登录
	static final int API_AUTH_SEND_MOBILE_CAPTCHA = 8405; // 手机验证码发送
	static final int API_AUTH_REGISTER = 8406; // 账户注册
	static final int API_AUTH_AREA_CODE_LIST = 8407; // 手机区号列表
	
	// 首页相关 [8301 开始]
	static final int API_INDEX_USER_LIST = 8301; // 首页用户列表获取
	
	// 内循环相关 [8101 开始]
	static final int API_INIT_SPLASH = 8101; // 闪屏页获取
	static final int API_INIT_CHECK_TOKEN = 8102; // 登录Token检查
	
	// 定位相关 [8201 开始]
	static final int API_LOCATE_GEO = 8201; // Geo信息获取
	static final int API_LOCATE_DOMESTIC_LIST = 8202; // 国内城市列表
	static final int API_LOCATE_FOREIGN_LIST = 8203; // 国外国家列表
	static final int API_LOCATE_FOREIGN_CITY_LIST = 8204; // 国外城市列表
	
	// 个人相关 [8500 开始]
	static final int API_PERSON_EDIT_NICKNAME = 8500; // 注册结束，修改昵称
	/**
	 * Person codes are not contiguous: 8501, 8503, 8515, 8530, 8535 and 8536 are absent, so a
	 * code's meaning cannot be inferred from its offset within the range.
	 */
	static final int API_PERSON_FILL_PROFILE = 8502; // 注册结束，填充基础资料
	static final int API_PERSON_FILL_TAG = 8504; // 注册结束，填充标签
	static final int API_PERSON_GET_PROFILE = 8505; // 获取个人基本信息
	static final int API_PERSON_EDIT_CENTER = 8506; // 编辑个人中心
	static final int API_PERSON_EDIT_SIGN = 8507; // 编辑签名
	static final int API_PERSON_AVATAR_UPLOAD = 8508; // 上传用户头像
	static final int API_PERSON_EDIT_TAGS = 8509; // 攻略标签
	static final int API_PERSON_EDIT_DREAM = 8510; // 旅行目标
	static final int API_PERSON_EDIT_BIRTHDAY = 8511; // 修改生日
	static final int API_PERSON_EDIT_CITY = 8512; // 修改居住地
	static final int API_PERSON_BIND_WEIBO = 8513; // 绑定微博
	static final int API_PERSON_BIND_QQ = 8514; // 绑定QQ
	static final int API_PERSON_UPDATE_PRICE = 8516; // 更新起价
	static final int API_PERSON_POINT_HISTORY = 8517; // 获取历史点数列表
	static final int API_PERSON_BOOK_TRADE_LIST = 8518; // 预约交易中列表
	static final int API_PERSON_BOOK_SEND_LIST = 8519; // 我发出的预约列表
	static final int API_PERSON_BOOK_WAIT_LIST = 8520; // 我收到的预约列表
	static final int API_PERSON_LIKE_LIST = 8521; // 喜欢列表
	static final int API_PERSON_BAR_LIST = 8522; // 商户列表
	static final int API_PERSON_COMMENT_LIST = 8523; // 点评列表
	static final int API_PERSON_FRIEND_EACH_LIST = 8524; // 好友列表
	static final int API_PERSON_FRIEND_FOLLOW_LIST = 8525; // 我订阅的好友列表
	static final int API_PERSON_FRIEND_FANS_LIST = 8526; // 我的粉丝列表
	static final int API_PERSON_BOOK_ACCEPT = 8527; // 我接受预约
	static final int API_PERSON_BOOK_REFUSE = 8528; // 我拒绝预约
	static final int API_PERSON_BOOK_IGNORE = 8529; // 我忽略预约
	static final int API_PERSON_BOOK_COMMENT = 8531; // 商户对预约回复评论
	static final int API_PERSON_ALBUM_INFO = 8532; // 获取相册信息
	static final int API_PERSON_ALBUM_UPLOAD = 8533; // 上传图片相册信息
	static final int API_PERSON_ALBUM_UPDATE = 8534; // 修改相册描述
	static final int API_PERSON_SEND_MOBILE_CAPTCHA = 8537; // 发送手机绑定验证码
	static final int API_PERSON_BIND_MOBILE = 8538; // 验证手机号绑定验证码
	static final int API_PERSON_SEND_EMAIL_CAPTCHA = 8539; // 发送邮箱验证
	static final int API_PERSON_BIND_EMAIL = 8540; // 绑定邮箱验证验证码
	static final int API_PERSON_COUPON_HAVE = 8541; // 我的团购或券
	static final int API_PERSON_COUPON_RECEIVE = 8542; // 领取团购券
	static final int API_PERSON_COUPON_DRAW = 8543; // 团购券抽奖
	static final int API_PERSON_SEND_APPLY = 8544; // 发送申请
	static final int API_PERSON_CHECK_USER = 8545; // 检查用户是否可登录
	static final int API_PERSON_EDIT_GENDER = 8546; // 修改性别
	static final int API_PERSON_EDIT_PASSWORD = 8547; // 修改密码
	
	// 用户相关 [8600 开始]
	static final int API_USER_PROFILE = 8601; // 用户个人资料
	static final int API_USER_POST_LIST = 8602; // 用户帖子页
	static final int API_USER_HX_INFO = 8602;
	static final int API_USER_COMMENT_LIST = 8603; // 用户点评页
	static final int API_USER_LIKE_LIST = 8604; // 用户喜欢页
	static final int API_USER_LIKE_USER = 8605; // 用户喜欢
	static final int API_USER_FOLLOW_USER = 8606; // 用户关注
	static final int API_USER_UNFOLLOW_USER = 8607; // 取消关注操作
	static final int API_USER_SEND_BOOK = 8609; // 发送预约
	static final int API_USER_ALBUM_LIKE = 8610; // 照片喜欢操作
	static final int API_USER_BOOK_PREVIEW = 8611; // 预约预览
	/**
	 * Unlike-user takes the range base 8600, lower than every other user code, and
	 * ApiUserUnLikeUser passes it to its Api superclass.
	 */
	static final int API_USER_UNLIKE_USER = 8600; // 取消喜欢用户
	
	// 活动相关 [8701 开始]
	static final int API_BAR_BANNER_LIST = 8701;
	/**
	 * Bar codes run 8701 to 8710, with 8705 absent.
	 */
	static final int API_BAR_POST_LIST = 8702;
	static final int API_BAR_POST = 8703;
	static final int API_BAR_POST_REPLY_LIST = 8704;
	static final int API_BAR_UPLOAD_ATTACH = 8706;
	static final int API_BAR_SEND_POST = 8707;
	static final int API_BAR_REPLY_POST = 8708;
	static final int API_BAR_DELETE_POST = 8709;
	static final int API_BAR_DELETE_REPLY = 8710;
	
	// 搜索相关 [8801 开始]
	static final int API_SEARCH_INDEX = 8801;
	static final int API_SEARCH_INDEX_CITY = 8902;
	static final int API_SEARCH_BAR = 8904;
	
	// 关于相关 [8901 开始]
	static final int API_ABOUT_CHECK_UPDATE = 8901;
	static final int API_ABOUT_FEEDBACK = 8902;
}
