package com.zentalio.utils;

import android.content.Context;

/**
 * Looks up a resource id by its type ("layout", "id", ...) and name in the host package.
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		// Returns 0 when the package has no resource of that type and name.
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
