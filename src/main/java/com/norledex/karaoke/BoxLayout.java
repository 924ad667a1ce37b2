package com.norledex.karaoke;

/**
 * The box of one view: width, height and absolute x and y, handed to SET_POSITION_BOX.
 */
public class BoxLayout {

	private int w, h, x, y;

	public void setW(int w) { this.w = w; }
	public void setH(int h) { this.h = h; }
	public void setX(int x) { this.x = x; }
	public void setY(int y) { this.y = y; }
	public int getW() { return w; }
	public int getH() { return h; }
	public int getX() { return x; }
	public int getY() { return y; }
}
