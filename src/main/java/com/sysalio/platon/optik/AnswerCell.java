/*
 * Places one answer cell of a form row for drawing, from the row's origin, height and fixed cell
 * width, and picks a colour from whether the marked answer matches the key.
 */
package com.sysalio.platon.optik;

import org.opencv.core.Point;
import org.opencv.core.Scalar;

public class AnswerCell{
	public float originX, originY;
	public float width, height;
	public float cellSize;
	public int   index;
	public String answer;
	public String correctAnswer;

	public AnswerCell(float originX, float originY, float width, float height, float cellSize,
			int index,String answer,String correctAnswer)
	{
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
		this.cellSize = cellSize;
		this.index = index;
		this.answer = answer;
		this.correctAnswer = correctAnswer;
	}

	public Point getCenter(){
		// Cells run left to right by index: with originX 10, cellSize 20 and index 2 the centre x
		// is 10 + 40 + 10 = 60.
		return new Point(originX + index*cellSize + cellSize/2, 
				originY + height/2);
	}

	public Point getLabelPoint(){
		return new Point(originX + index*cellSize + cellSize/4, 
				originY + (2*height)/3);
	}

	public Scalar getColor(){
		// correctAnswer must not be null; a match gets one colour and any other answer the second.
		if(correctAnswer.equals(answer))
			return new Scalar(0,255,0);
		else
			return new Scalar(255,0,0);
	}
}
