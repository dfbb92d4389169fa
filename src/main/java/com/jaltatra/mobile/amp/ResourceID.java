/*
 * Holds integer IDs numbered 0 to 19 for views, actions and messages. Because the fields are
 * public, static and not final, other code may reassign them at runtime.
 */
package com.jaltatra.mobile.amp;

// 在Dalvik虚拟机上，所有非final类型的原生数据类型变量，包括static和非static，会默认赋值为0
// 所有对象类型变量的默认值为null,所有boolean型变量全部为false。
public class ResourceID {
	/**
	 * Non-final fields are not inlined as compile-time constants, so every use reads the current
	 * value.
	 */
	public static int test_activity_from_amp = 0;
	public static int button1 = 1;
	public static int capture = 2;
	public static int viewfinder_view = 3;
	public static int btn_cancel_scan = 4;
	public static int preview_view = 5;
	public static int beep = 6;
	public static int auto_focus = 7;
	public static int restart_preview = 8;
	public static int decode_succeeded = 9;
	public static int decode_failed = 10;
	public static int decode = 11;
	public static int return_scan_result = 12;
	public static int launch_product_query = 13;
	public static int quit = 14;
	public static int viewfinder_mask = 15;
	public static int result_view = 16;
	public static int viewfinder_frame = 17;
	public static int viewfinder_laser = 18;
	public static int possible_result_points = 19;
}
