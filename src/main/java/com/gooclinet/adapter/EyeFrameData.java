package com.gooclinet.adapter;

/**
 * One received media frame.
 */
public class EyeFrameData {
}
