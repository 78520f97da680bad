/*
 * Places one question row of a form for drawing; rows stack downward by index, each cellSize tall.
 */
package com.sysalio.platon.optik;

import org.opencv.core.Point;

public class QuestionRow{
	
	public float originX, originY;
	public float width;
	public float cellSize;
	public int   index;
	
	public QuestionRow(float originX, float originY, float width, float cellSize, int index)
	{
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.cellSize = cellSize;
		this.index = index;
	}
	
	public Point getCenter(){
		return new Point(originX + width/2,
				originY +index*cellSize + cellSize/2);
	}
	
	public Point getLabelPoint(){
		// The label sits a quarter of the way across and two thirds down its own row.
		return new Point(originX + width/4,
				originY + (index*cellSize) + ((2*cellSize)/3));

	}
}
