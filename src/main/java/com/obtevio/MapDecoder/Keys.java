/*
 * Tracks which keys are down in an array indexed by key code, filled in by the AWT listener
 * methods. tick then copies that array into named flags, and some of those flags also depend on
 * typed.
 */
package com.obtevio.MapDecoder;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class Keys implements KeyListener {

	/**
	 * Indexed by key code; every VK_ code, up to VK_ALT_GRAPH (0xFF7E), fits.
	 */
	public boolean[] keys;
	public boolean up, down, left, right;
	/**
	 * typed starts true and keyReleased sets it false; the flags joined with it in tick follow
	 * their keys only while it stays true.
	 */
	public boolean esc, invtry, minus, plus, shift, b, t, e, h, q, r, typed = true;
	public boolean ctrl, z, y;

	public Keys() {
		keys = new boolean[0x10000];
	}

	/**
	 * Must be called each frame to refresh the flags; between calls they keep their previous
	 * values.
	 */
	public void tick() {
		up = keys[KeyEvent.VK_W] || keys[KeyEvent.VK_UP] || keys[KeyEvent.VK_SPACE];
		down = keys[KeyEvent.VK_S] || keys[KeyEvent.VK_DOWN];
		left = keys[KeyEvent.VK_A] || keys[KeyEvent.VK_LEFT];
		right = keys[KeyEvent.VK_D] || keys[KeyEvent.VK_RIGHT];
		invtry = keys[KeyEvent.VK_Z] && typed;
		b = keys[KeyEvent.VK_B] && typed;
		t = keys[KeyEvent.VK_T] && typed;
		e = keys[KeyEvent.VK_E] && typed;
		q = keys[KeyEvent.VK_Q] && typed;
		h = keys[KeyEvent.VK_H] && typed;
		r = keys[KeyEvent.VK_R] && typed;
		z = keys[KeyEvent.VK_Z];
		y = keys[KeyEvent.VK_Y];
		minus = keys[KeyEvent.VK_MINUS] && typed;
		plus = (keys[KeyEvent.VK_EQUALS] || keys[KeyEvent.VK_PLUS]) && typed;
		shift = keys[KeyEvent.VK_SHIFT];
		ctrl = keys[KeyEvent.VK_CONTROL];
		enter = keys[KeyEvent.VK_ENTER] && typed;
		backspace = keys[KeyEvent.VK_BACK_SPACE] && typed;
		esc = keys[KeyEvent.VK_ESCAPE] && typed;
	}

	KeyEvent key;
	public boolean preTyped;
    public boolean enter,backspace,x;
    
	@Override
	public void keyPressed(KeyEvent e) {
		key = e;
		// Auto-repeat presses of a held key are logged only once.
		if (!keys[e.getKeyCode()]) {
			System.out.println("Key Code pressed: " + e.getKeyCode() + " Name: " + e.getKeyChar());
		}
		keys[e.getKeyCode()] = true;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		key = e;
		keys[e.getKeyCode()] = false;
		typed = false;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		key = e;
		// For key-typed events getKeyCode returns VK_UNDEFINED, which is 0, so this marks entry 0.
		keys[e.getKeyCode()] = true;
	}

    /**
     * Returns the character of the latest key event; key is null until the first event arrives.
     */
    public Character getNameOfKey() {
        return key.getKeyChar();
	}
}
