// Stand-in for JBuilder's com.borland.jbcl.layout.XYConstraints: where XYLayout puts a
// component, x and y from the container's inside top left corner, width and height
// (-1: the component's preferred width or height).
package com.borland.jbcl.layout;

public class XYConstraints
{
	int x;
	int y;
	int width;
	int height;

	public XYConstraints( int x, int y, int width, int height )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
