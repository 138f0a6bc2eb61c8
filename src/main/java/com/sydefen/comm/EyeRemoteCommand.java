package com.sydefen.comm;

/**
 * The values are in control order, so code that uses ordinal() depends on this order.
 */
public enum EyeRemoteCommand {
	Unknown, // 未知
	Stop, // 停止
	DirectLeft, // 左移
	DirectRight, // 右移
	DirectUp, // 上移
	DirectDown, // 下移
	ApertureInc, // 大光圈
	ApertureDec, // 小光圈
	FocusInc, // 加焦
	FocusDec, // 减焦
	ZoomIn, // 放大
	ZoomOut, // 缩小
	Capture, // 快照
	Full
}
