package com.obtevio.MapDecoder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;

/**
 * Mouse state for Decoder's loop: the left button and the last pointer position, in the
 * coordinates of the component that sent the event.
 */
public class MouseManager extends MouseAdapter {

	public volatile boolean fullLeft;
	private volatile int mouseX, mouseY;

	public int getMouseX() {
		return mouseX;
	}

	public int getMouseY() {
		return mouseY;
	}

	/**
	 * Clears the held button, so a release lost outside the window cannot leave it held; a drag
	 * that goes on sets it again.
	 */
	public void reset() {
		fullLeft = false;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		move(e);
		if (e.getButton() == MouseEvent.BUTTON1)
			fullLeft = true;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1)
			fullLeft = false;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		move(e);
		if (SwingUtilities.isLeftMouseButton(e))
			fullLeft = true;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		move(e);
	}

	private void move(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
	}
}
