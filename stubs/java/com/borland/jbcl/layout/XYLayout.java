// Stand-in for JBuilder's com.borland.jbcl.layout.XYLayout: a layout manager that puts
// each component where its XYConstraints say (a component added without constraints
// goes at 0,0 with its preferred size). The container's preferred size is the width
// and height given by setWidth/setHeight, or else what the components cover, plus
// the container's insets.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;

public class XYLayout implements LayoutManager2
{
	private int iWidth;
	private int iHeight;
	private Hashtable htConstraints = new Hashtable();

	public XYLayout()
	{
	}

	public void setWidth( int iWidth )
	{
		this.iWidth = iWidth;
	}

	public void setHeight( int iHeight )
	{
		this.iHeight = iHeight;
	}


	public void addLayoutComponent( Component c, Object oConstraints )
	{
		if( oConstraints instanceof XYConstraints )
			htConstraints.put( c, oConstraints );
	}

	public void addLayoutComponent( String sName, Component c )
	{
	}

	public void removeLayoutComponent( Component c )
	{
		htConstraints.remove( c );
	}


	//--------------------------------------------
	// getBounds
	//
	// Where the component goes, inside the insets.
	//
	private Rectangle getBounds( Component c )
	{
		XYConstraints xyc = (XYConstraints)htConstraints.get( c );
		if( xyc == null )
			xyc = new XYConstraints( 0, 0, -1, -1 );
		Dimension d = c.getPreferredSize();
		return new Rectangle( xyc.x, xyc.y, xyc.width < 0 ? d.width : xyc.width, xyc.height < 0 ? d.height : xyc.height );
	}


	public void layoutContainer( Container cont )
	{
		synchronized( cont.getTreeLock() )
		{
			Insets in = cont.getInsets();
			Component[] ac = cont.getComponents();
			for( int i = 0; i < ac.length; i++ )
			{
				Rectangle r = getBounds( ac[i] );
				ac[i].setBounds( in.left + r.x, in.top + r.y, r.width, r.height );
			}
		}
	}


	public Dimension preferredLayoutSize( Container cont )
	{
		synchronized( cont.getTreeLock() )
		{
			int cx = 0;
			int cy = 0;
			Component[] ac = cont.getComponents();
			for( int i = 0; i < ac.length; i++ )
			{
				Rectangle r = getBounds( ac[i] );
				cx = Math.max( cx, r.x + r.width );
				cy = Math.max( cy, r.y + r.height );
			}
			if( iWidth > 0 )
				cx = iWidth;
			if( iHeight > 0 )
				cy = iHeight;
			Insets in = cont.getInsets();
			return new Dimension( in.left + cx + in.right, in.top + cy + in.bottom );
		}
	}


	public Dimension minimumLayoutSize( Container cont )
	{
		return preferredLayoutSize( cont );
	}

	public Dimension maximumLayoutSize( Container cont )
	{
		return new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE );
	}

	public float getLayoutAlignmentX( Container cont )
	{
		return 0.5f;
	}

	public float getLayoutAlignmentY( Container cont )
	{
		return 0.5f;
	}

	public void invalidateLayout( Container cont )
	{
	}
}
