/*
 * Holds one process-wide Context, null until setContext is called, for the static helpers.
 */
package com.engine;

import android.content.Context;

public class XEngine {
	static private Context mContext=null;
	static public void setContext(Context context) {
		mContext = context;

	}
	
	static public Context getContext() {

		return mContext;
	}

}
