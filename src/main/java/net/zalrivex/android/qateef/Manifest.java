/*
 * Holds the permission name string C2D_MESSAGE for use in code.
 */
package net.zalrivex.android.qateef;

public final class Manifest 
{

	public static final class permission
	{
		public static final String C2D_MESSAGE = "net.gold.android.qateef.permission.C2D_MESSAGE";
	}
}
