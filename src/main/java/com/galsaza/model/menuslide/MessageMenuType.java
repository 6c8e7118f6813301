/*
 * Kinds of side-menu messages; MenuSlideManager wraps one in each MessageMenuObject it sends,
 * setting a payload only for TYPE_SUPPORT_MENU and TYPE_PLAYQUEUE_CHANGED.
 */
package com.galsaza.model.menuslide;

public enum  MessageMenuType {
	TYPE_UUID_FIRST_INIT, // // 第一次设置uuid
	TYPE_UUID_CHANGED, // 前后uuid不同
	TYPE_UUID_SAME_DISPLAY, // 前后uuid相同，显示
	TYPE_SUPPORT_MENU, // 需要显示的menu
	TYPE_INTERNET_CHANGED, // 网络状态改变
	TYPE_FRAGMENT_HIDE, // Fragment隐藏
	TYPE_INTERCOME, // 对讲消息
	TYPE_MDS_CHANGED,
	TYPE_IHEARTRDIO_CHANGED,
	TYPE_LOOGWOOD_MCU,
	TYPE_YOUZHUAN_MCU,
	TYPE_PLAYQUEUE_CHANGED
	
	
}
