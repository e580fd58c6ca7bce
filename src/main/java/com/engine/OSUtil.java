/*
 * Static helpers that read process and device facts through the context held by XEngine: available
 * system memory, the calling thread id, and whether a class is already loaded. XEngine.setContext
 * must run first for the memory and class checks.
 */
package com.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Method;

public class OSUtil {

	public OSUtil() {
			
	}
	
	/**
	 * 获取可用内存
	 */
	public static int getMemoryUsage() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) XEngine
				.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes, so this returns kilobytes, e.g. 2147483648 becomes 2097152.
		return (int) (mi.availMem / 1024);

	}

	public static int getTid() {
		int tid = -1;
		try {
			tid = Process.myTid();
		} catch (Exception e) {
		}

		return tid;
	}
	

    public static boolean isClassLoaded(String className) {
		try {
			ClassLoader classLoader = XEngine.getContext()
					.getClassLoader();
			// findLoadedClass is protected, so reflection reaches it; it returns null for classes
			// this loader has not loaded, and any reflection failure falls through to false.
			Method m = ClassLoader.class.getDeclaredMethod("findLoadedClass",
					String.class);
			m.setAccessible(true);
			return m.invoke(classLoader, className) != null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
