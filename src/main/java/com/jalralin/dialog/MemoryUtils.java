package com.jalralin.dialog;

/**
 * The values are in mebibytes, e.g. 268435456 bytes gives 256.0.
 */
public final class MemoryUtils {
	
	/**
	 * @return	Returns the number of total allocated memory.
	 */
	public static float getTotalMemory() {
		return Runtime.getRuntime().totalMemory() / 1024.0f / 1024.0f;
	}

	/**
	 * @return	Returns the number of free allocated memory.
	 */
	public static float getFreeMemory() {
		return Runtime.getRuntime().freeMemory() / 1024.0f / 1024.0f;
	}

	/**
	 * @return	Returns the maximum amount of memory that the virtual machine will attempt to use.
	 */
	public static float getMaxMemory() {
		return Runtime.getRuntime().maxMemory() / 1024.0f / 1024.0f;
	}

}
