/*
 * Mutable year, month and day holder stored in XWidgetProvider's date lists.
 */
package com.elsanix;

public class Structymd 
{
	public int y;
	public int m;
	public int d;
	
	public Structymd()
	{
	}
}
