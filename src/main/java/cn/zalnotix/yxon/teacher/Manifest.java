package cn.zalnotix.yxon.teacher;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		/**
		 * Permission name for JPush messages, generated from the app manifest.
		 */
		public static final String JPUSH_MESSAGE="cn.zalnotix.yxon.teacher.permission.JPUSH_MESSAGE";
	}
}
